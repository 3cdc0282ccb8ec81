/*
 * Runs SoupBinTcpSourceTask against ExchangeStandIn with the server's port, the test credentials,
 * a protocol, a task.sleep.timeout of 300 and the topic trades. In drop mode, poll must return the
 * received trade as one record on that topic and must not return the same trade again. In OUCH
 * mode, the task enters an order after login and poll returns no records.
 */
package org.fenvaria.kafka.connector.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.kafka.connect.source.SourceRecord;
import org.fenvaria.kafka.connector.StandIn;
import org.junit.jupiter.api.Test;

class SoupBinTcpSourceTaskTest {

    /**
     * The protocol is passed as given: lower-case drop in one test and upper-case OUCH in the
     * other, and each must select its protocol.
     */
    private static Map<String, String> settings(StandIn standIn, String protocol) {
        return Map.of("connection.host", "localhost", "connection.port", String.valueOf(standIn.port),
                "connection.user", StandIn.USER, "connection.password", StandIn.PASSWORD,
                "connection.protocol", protocol, "task.sleep.timeout", "300", "topic", "trades");
    }

    @Test
    void handsEachDropTradeOnceAsARecord() throws Exception {
        try (StandIn standIn = new StandIn("drop", "stubs/drop-trades.txt")) {
            SoupBinTcpSourceTask task = new SoupBinTcpSourceTask();
            task.start(settings(standIn, "drop"));
            // Waits until the server has sent the first trade, so the first poll has a record to
            // return.
            assertTrue(standIn.printed("Drop Trade sequence 1"));
            List<SourceRecord> records = task.poll();
            assertEquals(1, records.size());
            assertEquals("trades", records.get(0).topic());
            assertTrue(records.get(0).value().toString().startsWith("DropTradeMessage{orderToken=1000"));

            List<SourceRecord> next = task.poll();
            // Either nothing new has arrived yet or the record is a later trade. The first trade
            // must not be handed out twice.
            assertTrue(next.isEmpty() || !next.get(0).value().equals(records.get(0).value()));
            task.stop();
            // stop must log out, which the server prints.
            assertTrue(standIn.printed("logout"));
        }
    }

    @Test
    void entersTheOuchOrderOnceLoggedInAndHandsNoRecord() throws Exception {
        try (StandIn standIn = new StandIn("ouch", "stubs/ouch-orders.txt")) {
            SoupBinTcpSourceTask task = new SoupBinTcpSourceTask();
            task.start(settings(standIn, "OUCH"));
            assertTrue(standIn.printed("Enter Order token"));
            // OUCH replies must not turn into records.
            assertTrue(task.poll().isEmpty());
            task.stop();
        }
    }
}
