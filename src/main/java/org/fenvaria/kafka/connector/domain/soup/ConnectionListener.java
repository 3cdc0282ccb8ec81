/*
 * Callbacks a connection reports to: received data with its sequence number, establishment, close,
 * rejection with a reason character, errors and heartbeats. OuchClient implements all six.
 */
package org.fenvaria.kafka.connector.domain.soup;

import java.nio.ByteBuffer;

public interface ConnectionListener {
    void onDataReceived(Connection connection, ByteBuffer data, long sequenceNumber);
    void onConnectionEstablished(Connection connection);
    void onConnectionClosed(Connection connection);
    void onConnectionRejected(Connection connection, char reason);
    void onConnectionError(Connection connection, String errorMessage);
    void onHeartbeat(Connection connection);
}
