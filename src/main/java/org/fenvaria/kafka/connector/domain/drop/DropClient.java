/*
 * Receives SoupBinTCP connection events and turns each packet whose first byte is the Drop Trade
 * type into a newly read DropTradeMessage, which it passes with the packet's sequence number to
 * the subclass's processMessage. Packets of other types are logged and skipped. The connection
 * callbacks only log, and heartbeats do nothing. The buffer's position must be on the type byte
 * when onDataReceived is called, because DropTradeMessage.read consumes that byte itself.
 */
package org.fenvaria.kafka.connector.domain.drop;

import java.nio.ByteBuffer;

import org.fenvaria.kafka.connector.domain.drop.dto.DropTradeMessage;
import org.fenvaria.kafka.connector.domain.soup.ByteMessage;
import org.fenvaria.kafka.connector.domain.soup.Connection;
import org.fenvaria.kafka.connector.domain.soup.ConnectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for a drop-copy session: each sequenced Drop Trade is decoded into a new
 * DropTradeMessage and handed to processMessage with its sequence number.
 */
public abstract class DropClient implements ConnectionListener {

    private final Logger log = LoggerFactory.getLogger(DropClient.class);

    /**
     * Each call gets a newly allocated DropTradeMessage, so an implementation can keep the
     * reference without a later trade overwriting it.
     */
    public abstract void processMessage(ByteMessage dataReceived, long sequence);

    @Override
    public void onDataReceived(Connection connection, ByteBuffer data, long sequenceNumber) {
        // The type byte is looked at without moving the position, so read starts at it.
        byte messageType = data.get(data.position());
        // Any other type byte is logged as its character together with the sequence number, and
        // processMessage is not called for that packet.
        if (messageType != DropTradeMessage.MESSAGE_TYPE) {
            log.info("Message type " + (char) messageType + " ignored, sequence " + sequenceNumber);
            return;
        }
        DropTradeMessage message = new DropTradeMessage();
        message.read(data);
        processMessage(message, sequenceNumber);
    }

    @Override
    public void onConnectionEstablished(Connection connection) {
        // Logs the session name and sequence number the connection holds at that moment.
        log.info("Connection established: " + connection + ", session " + connection.getSession()
                + ", sequence " + connection.getSequenceNumber());
    }

    @Override
    public void onConnectionClosed(Connection connection) {
        log.info("Connection closed: " + connection);
    }

    @Override
    public void onConnectionRejected(Connection connection, char reason) {
        log.info("Connection rejected: " + connection + ", reason " + reason);
    }

    @Override
    public void onConnectionError(Connection connection, String errorMessage) {
        log.info("Connection error: " + connection + ", " + errorMessage);
    }

    /**
     * Heartbeats need no action here and are not logged.
     */
    @Override
    public void onHeartbeat(Connection connection) {
    }
}
