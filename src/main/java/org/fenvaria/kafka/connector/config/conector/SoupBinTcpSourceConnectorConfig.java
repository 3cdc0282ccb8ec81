/*
 * Defines the connector's settings as a Kafka ConfigDef, and wraps a property map in an
 * AbstractConfig that parses and checks it against that definition. CONFIG_DEF is built once when
 * the class initialises. It is shared by the connector's config() and by every instance built
 * through the constructor.
 */
package org.fenvaria.kafka.connector.config.conector;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * Settings for the connector and its task. Host, port, user and password have no default and are
 * therefore required; protocol, topic and the two timeouts fall back to the defaults below.
 */
public class SoupBinTcpSourceConnectorConfig extends AbstractConfig {

  //Params Connection
  public static final String CONNECTION_PREFIX = "connection.";
  /**
   * All connection keys share the prefix, giving connection.host, connection.port,
   * connection.user, connection.password and connection.protocol.
   */
  public static final String CONNECTION_HOST_CONFIG = CONNECTION_PREFIX + "host";
  public static final String CONNECTION_HOST_DOC = "Ip Server";
  /**
   * The port is typed STRING in the definition, so getString returns it as text with no check that
   * it is numeric.
   */
  public static final String CONNECTION_PORT_CONFIG = CONNECTION_PREFIX + "port";
  public static final String CONNECTION_PORT_DOC = "Port Server";
  public static final String CONNECTION_USER_CONFIG = CONNECTION_PREFIX + "user";
  public static final String CONNECTION_USER_DOC = "User Session Server";
  /**
   * Typed PASSWORD below, so AbstractConfig returns it through getPassword as a Password object
   * whose toString hides the value.
   */
  public static final String CONNECTION_PASSWORD_CONFIG = CONNECTION_PREFIX + "password";
  public static final String CONNECTION_PASSWORD_DOC = "Password Session Server";
  public static final String CONNECTION_PROTOCOL_CONFIG = CONNECTION_PREFIX + "protocol";
  public static final String CONNECTION_PROTOCOL_DOC = "Protocol of messages to be processed by the server. Example: Drop, Ouch entre otros";
  public static final String CONNECTION_PROTOCOL_DEFAULT = "drop";

  /**
   * Unlike the connection settings, this key has no prefix; when it is unset the value falls back
   * to soupbintcp.
   */
  public static final String TOPIC_CONFIG = "topic";
  private static final String TOPIC_DOC = "Topic that the drop trades are written to";
  private static final String TOPIC_DEFAULT = "soupbintcp";

  /**
   * Typed INT, so a non-integer value fails parsing with ConfigException; no unit or range
   * validator is attached.
   */
  public static final String TASK_SLEEP_TIMEOUT_CONFIG = "task.sleep.timeout";
  private static final String TASK_SLEEP_TIMEOUT_DOC = "Sleep timeout used by tasks during each poll";
  private static final int TASK_SLEEP_TIMEOUT_DEFAULT = 5000;

  public static final String MONITOR_THREAD_TIMEOUT_CONFIG = "monitor.thread.timeout";
  private static final String MONITOR_THREAD_TIMEOUT_DOC = "Timeout used by the monitoring thread";
  private static final int MONITOR_THREAD_TIMEOUT_DEFAULT = 10000;

  /**
   * The super constructor parses every defined key and applies defaults for optional ones. It
   * throws ConfigException when a required key is missing or a value has the wrong type.
   */
  public SoupBinTcpSourceConnectorConfig(Map<?, ?> originalProps) {
    super(CONFIG_DEF, originalProps);
  }

  /**
   * Static fields initialise in textual order. Every name, doc and default above is a compile-time
   * constant, so createConfigDef sees their values even though CONFIG_DEF comes after the
   * constructor.
   */
  public static final ConfigDef CONFIG_DEF = createConfigDef();

  private static ConfigDef createConfigDef() {
    ConfigDef configDef = new ConfigDef();
    addParams(configDef);
    return configDef;
  }

  /**
   * define calls without a default make the key required, while those taking a default make it
   * optional. Each call returns the same ConfigDef, which allows the chain.
   */
  private static void addParams(ConfigDef configDef) {
    configDef
            .define(
                CONNECTION_HOST_CONFIG,
                ConfigDef.Type.STRING,
                ConfigDef.Importance.HIGH,
                CONNECTION_HOST_DOC)
            .define(
                CONNECTION_PORT_CONFIG,
                ConfigDef.Type.STRING,
                ConfigDef.Importance.HIGH,
                CONNECTION_PORT_DOC)
            .define(
                CONNECTION_USER_CONFIG,
                ConfigDef.Type.STRING,
                ConfigDef.Importance.HIGH,
                CONNECTION_USER_DOC)
            .define(
                CONNECTION_PASSWORD_CONFIG,
                ConfigDef.Type.PASSWORD,
                ConfigDef.Importance.HIGH,
                CONNECTION_PASSWORD_DOC)
            .define(
                CONNECTION_PROTOCOL_CONFIG,
                ConfigDef.Type.STRING,
                CONNECTION_PROTOCOL_DEFAULT,
                ConfigDef.Importance.HIGH,
                CONNECTION_PROTOCOL_DOC)
            .define(
                TOPIC_CONFIG,
                ConfigDef.Type.STRING,
                TOPIC_DEFAULT,
                ConfigDef.Importance.HIGH,
                TOPIC_DOC)
            .define(
                TASK_SLEEP_TIMEOUT_CONFIG,
                ConfigDef.Type.INT,
                TASK_SLEEP_TIMEOUT_DEFAULT,
                ConfigDef.Importance.HIGH,
                TASK_SLEEP_TIMEOUT_DOC)
            .define(
                MONITOR_THREAD_TIMEOUT_CONFIG,
                ConfigDef.Type.INT,
                MONITOR_THREAD_TIMEOUT_DEFAULT,
                ConfigDef.Importance.LOW,
                MONITOR_THREAD_TIMEOUT_DOC
            );
  }
}
