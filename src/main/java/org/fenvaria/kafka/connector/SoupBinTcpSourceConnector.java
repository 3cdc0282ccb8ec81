/*
 * Kafka Connect source connector entry point. start() keeps the raw properties and checks them
 * against the shared config definition, taskConfigs() hands copies of them to the task class, and
 * config() exposes that definition to the framework. taskConfigs() depends on the map stored by
 * start(), so start() must run first.
 */
package org.fenvaria.kafka.connector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.connector.Task;
import org.apache.kafka.connect.source.SourceConnector;
import org.fenvaria.kafka.connector.config.conector.SoupBinTcpSourceConnectorConfig;
import org.fenvaria.kafka.connector.task.SoupBinTcpSourceTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoupBinTcpSourceConnector extends SourceConnector {

  private static final Logger log = LoggerFactory.getLogger(SoupBinTcpSourceConnector.class);
  /**
   * Raw properties from start(). It is null until start() runs, so calling taskConfigs() earlier
   * throws NullPointerException in the HashMap constructor.
   */
  private Map<String, String> configProperties;

	@Override
  public void start(Map<String, String> configProperties) {
    this.configProperties = configProperties;

    // Building the config parses the map against CONFIG_DEF and throws ConfigException when host,
    // port, user or password is absent, so start() fails on incomplete settings.
    SoupBinTcpSourceConnectorConfig config = new SoupBinTcpSourceConnectorConfig(configProperties);
    config.getString(SoupBinTcpSourceConnectorConfig.CONNECTION_HOST_CONFIG);
		config.getString(SoupBinTcpSourceConnectorConfig.CONNECTION_PORT_CONFIG);
		config.getString(SoupBinTcpSourceConnectorConfig.CONNECTION_USER_CONFIG);
		config.getPassword(SoupBinTcpSourceConnectorConfig.CONNECTION_PASSWORD_CONFIG);
  }

  @Override
  public Class<? extends Task> taskClass() {
    return SoupBinTcpSourceTask.class;
  }

  @Override
  public List<Map<String, String>> taskConfigs(int maxTasks) {
    List<Map<String, String>> taskConfigs = new ArrayList<>();
    Map<String, String> taskProps = new HashMap<>(configProperties);
    taskConfigs.add(taskProps);
    return taskConfigs;
  }

  @Override
  public void stop() {
  }

  @Override
  public ConfigDef config() {
    return SoupBinTcpSourceConnectorConfig.CONFIG_DEF;
  }

  @Override
	public String version() {
		return "1.0";
	}
}
