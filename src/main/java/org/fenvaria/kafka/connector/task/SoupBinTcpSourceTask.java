package org.fenvaria.kafka.connector.task;

import com.nuamx.mme.protocol.soapbintcp.Connection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.kafka.connect.source.SourceRecord;
import org.apache.kafka.connect.source.SourceTask;
import org.fenvaria.kafka.connector.config.conector.SoupBinTcpSourceConnectorConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoupBinTcpSourceTask extends SourceTask {
	private final Logger log = LoggerFactory.getLogger(SoupBinTcpSourceTask.class);
	private Map<String, String> configProperties;
	private SoupBinTcpSourceConnectorConfig config;
	/**
	 * Static fields are shared by every task instance in the same JVM, so each start() call
	 * overwrites the values the other tasks read.
	 */
	private static Connection connection;
	private static String connexion;
	private static String node;
	private static String port;
	private static String user;
	private static String password;
	private static String protocol;
	public SoupBinTcpSourceTask() {}

	@Override
	public String version() {
		return "1.0";
	}

	@Override
	public void start(Map<String, String> properties) {
		//Init variables
		configProperties = properties;
		config = new SoupBinTcpSourceConnectorConfig(configProperties);

		//Cargar de esta forma las configuraciones del properties
		node = config.getString("connection.host");
		port = config.getString("connection.port");
		user = config.getString("connection.user");
		password = config.getString("connection.password");
		protocol = config.getString("connection.protocol");
	}

	@Override
	public List<SourceRecord> poll() throws InterruptedException {

		// The password is written as asterisks so its value never reaches the log.
		log.info("Connexion "+connexion+"-"+node+"-"+port + "-"+user+"-"+"****"+"-"+protocol+"");

		 List<SourceRecord> records = new ArrayList<SourceRecord>();

		// The list is always empty, so this task hands no records to Kafka Connect.
		return records;
	}

	@Override
	public void stop() {

	}
}
