/*
 * Checks that the connector starts from host, port, user and password, and hands them unchanged to
 * a single task configuration even when more tasks are allowed. It also checks that the printed
 * config values leave out the password, and that start fails once the password is missing.
 */
package org.fenvaria.kafka.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.fenvaria.kafka.connector.config.conector.SoupBinTcpSourceConnectorConfig;
import org.junit.jupiter.api.Test;

class SoupBinTcpSourceConnectorTest {

    @Test
    void startsWithTheFourSettingsAndHandsThemToOneTask() {
        Map<String, String> props = new HashMap<>(Map.of("connection.host", "localhost", "connection.port", "9999",
                "connection.user", "TEST01", "connection.password", "secret"));
        SoupBinTcpSourceConnector connector = new SoupBinTcpSourceConnector();
        connector.start(props);
        // Four tasks are allowed, but the list holds just one entry, equal to the input map.
        assertEquals(List.of(props), connector.taskConfigs(4));
        // The text of values() must not contain the password.
        assertFalse(new SoupBinTcpSourceConnectorConfig(props).values().toString().contains("secret"));

        // The same map with one key removed must make start throw ConfigException.
        props.remove("connection.password");
        assertThrows(ConfigException.class, () -> new SoupBinTcpSourceConnector().start(props));
    }
}
