/*
 * Kafka Connect source task that, on start, reads connection settings, opens a SoupBinTCP session
 * with a protocol listener and logs in. On each poll it sleeps, then turns the drop listener's
 * newest unseen trade into at most one record. On stop it logs out and closes the client. Start
 * must run before poll or stop, since it sets the config, listener and connection they use.
 */
package org.fenvaria.kafka.connector.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.errors.ConnectException;
import org.apache.kafka.connect.source.SourceRecord;
import org.apache.kafka.connect.source.SourceTask;
import org.fenvaria.kafka.connector.config.conector.SoupBinTcpSourceConnectorConfig;
import org.fenvaria.kafka.connector.domain.drop.DropClientImpl;
import org.fenvaria.kafka.connector.domain.drop.dto.DropTradeMessage;
import org.fenvaria.kafka.connector.domain.ouch.OuchClient;
import org.fenvaria.kafka.connector.domain.soup.Connection;
import org.fenvaria.kafka.connector.domain.soup.ConnectionListener;
import org.fenvaria.kafka.connector.domain.soup.SoupClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoupBinTcpSourceTask extends SourceTask {
	private final Logger log = LoggerFactory.getLogger(SoupBinTcpSourceTask.class);
	private Map<String, String> configProperties;
	private SoupBinTcpSourceConnectorConfig config;
	private Connection connection;
	private String node;
	private String port;
	private String user;
	private String password;
	private String protocol;
	private SoupClient soupClient;
	private ConnectionListener listener;
	/**
	 * Last trade turned into a record. It is compared by reference, so a trade seen again by a
	 * later poll is not re-emitted.
	 */
	private DropTradeMessage lastTrade;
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
		password = config.getPassword("connection.password").value();
		protocol = config.getString("connection.protocol");

		//Conectar y hacer login con el listener del protocolo
		listener = "ouch".equalsIgnoreCase(protocol) ? new OuchClient(null) : new DropClientImpl();
		try {
			soupClient = SoupClient.create();
			// A non-numeric port throws NumberFormatException, which this IOException handler does
			// not catch.
			connection = soupClient.createConnection(node, Integer.parseInt(port), listener);
			connection.login(user, password);
		} catch (IOException e) {
			throw new ConnectException("Could not connect to " + node + ":" + port, e);
		}
	}

	@Override
	public List<SourceRecord> poll() throws InterruptedException {
		// Thread.sleep takes milliseconds, so a value of 1000 allows at most about one record per
		// second.
		Thread.sleep(config.getInt(SoupBinTcpSourceConnectorConfig.TASK_SLEEP_TIMEOUT_CONFIG));

		log.info("Connexion "+connection+"-"+node+"-"+port + "-"+user+"-"+"****"+"-"+protocol);

		 List<SourceRecord> records = new ArrayList<SourceRecord>();

		// Only the drop listener keeps trades: the newest one not yet handed becomes a record.
		if (listener instanceof DropClientImpl) {
			DropTradeMessage trade = ((DropClientImpl) listener).getDropTradeMessage();
			// A distinct trade object with equal content still counts as new here.
			if (trade != null && trade != lastTrade) {
				lastTrade = trade;
				// Source partition and offset are null, so Connect keeps no position to resume
				// from.
				records.add(new SourceRecord(null, null, config.getString(SoupBinTcpSourceConnectorConfig.TOPIC_CONFIG), Schema.STRING_SCHEMA, trade.toString()));
			}
		}
		return records;
	}

	@Override
	public void stop() {
		// Logout and close use separate try blocks, so a failed logout still closes the client.
		// The null checks cover a start that failed partway.
		try {
			if (connection != null)
				connection.logout();
		} catch (IOException e) {
			log.warn("Could not log out cleanly", e);
		}
		try {
			if (soupClient != null)
				soupClient.close();
		} catch (IOException e) {
			log.warn("Could not close the SoupClient", e);
		}
	}
}
