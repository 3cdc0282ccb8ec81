/*
 * Handle to one connection. It offers state queries, login overloads that optionally take a
 * session and a starting sequence number, logout, close and message sending. SoupClient returns
 * its SoupConnection through this type, and OuchClient sends orders with sendMessage. The selector
 * thread heartbeats only connections whose isLoggedIn is true.
 */
package org.fenvaria.kafka.connector.domain.soup;

import java.io.IOException;

public interface Connection {
    int getId();
    boolean isConnected();
    boolean isLoggedIn();
    boolean isClosed();
    String getSession();
    long getSequenceNumber();
    void login(String user, String password) throws IOException;
    void login(String user, String password, long sequenceNumber) throws IOException;
    void login(String user, String password, String session, long sequenceNumber) throws IOException;
    void login(Credentials credentials) throws IOException;
    void login(Credentials credentials, long sequenceNumber) throws IOException;
    void login(Credentials credentials, String session, long sequenceNumber) throws IOException;
    void logout() throws IOException;
    void close() throws IOException;
    void sendMessage(ByteMessage message) throws IOException;
    void setUserData(Object userData);
    Object getUserData();
    void setTrace(boolean trace);
}
