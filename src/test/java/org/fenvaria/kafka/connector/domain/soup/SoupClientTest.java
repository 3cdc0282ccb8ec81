/*
 * Tests SoupClient connections through a listener that records lifecycle events in heard and the
 * sequence numbers of received data in sequences. Against ExchangeStandIn it checks login
 * validation, session and sequence handling, logout, and a rejected login. Against a plain
 * ServerSocket it checks the exact login bytes, the client heartbeat, and closing on end of
 * session. It also checks that logging out a connection that never logged in still reports closed.
 * A new client is created before each test and closed after it.
 */
package org.fenvaria.kafka.connector.domain.soup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenvaria.kafka.connector.StandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SoupClientTest {

    /**
     * Thread-safe lists, because the tests only see listener calls by polling with waitFor, so
     * those calls can come from another thread.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<Long> sequences = new CopyOnWriteArrayList<>();
    private final ConnectionListener listener = new ConnectionListener() {
        public void onDataReceived(Connection c, ByteBuffer data, long sequenceNumber) { sequences.add(sequenceNumber); }
        public void onConnectionEstablished(Connection c) { heard.add("established"); }
        public void onConnectionClosed(Connection c) { heard.add("closed"); }
        public void onConnectionRejected(Connection c, char reason) { heard.add("rejected " + reason); }
        public void onConnectionError(Connection c, String errorMessage) { heard.add("error"); }
        public void onHeartbeat(Connection c) { }
    };
    private SoupClient client;

    @BeforeEach
    void createClient() throws Exception {
        client = SoupClient.create();
    }

    @AfterEach
    void closeClient() throws Exception {
        client.close();
    }

    @Test
    void logsInGetsSequencedDataAndLogsOut() throws Exception {
        try (StandIn standIn = new StandIn("drop", "stubs/drop-trades.txt")) {
            Connection connection = client.createConnection("localhost", standIn.port, listener);
            // A user longer than six characters, a password longer than ten and a null user must
            // each throw SoupException, and the valid login that follows must still succeed.
            assertThrows(SoupException.class, () -> connection.login("TOOLONG", "secret"));
            assertThrows(SoupException.class, () -> connection.login("TEST01", "longer than10"));
            assertThrows(SoupException.class, () -> connection.login(new Credentials(null, "secret")));
            connection.login(StandIn.USER, StandIn.PASSWORD);

            assertTrue(StandIn.waitFor(() -> heard.contains("established")));
            assertTrue(connection.isLoggedIn());
            // The request named no session, so the server answers with its own session name.
            assertEquals("STANDIN001", connection.getSession());
            // A second login on a logged-in connection is refused.
            assertThrows(SoupException.class, () -> connection.login(StandIn.USER, StandIn.PASSWORD));
            assertTrue(StandIn.waitFor(() -> sequences.size() >= 2));
            // With no sequence requested, the server starts its numbering at 1, so the first two
            // data packets carry 1 and 2.
            assertEquals(List.of(1L, 2L), sequences.subList(0, 2));

            connection.logout();
            // isClosed is checked without waiting, so logout must have closed the connection by
            // the time it returns.
            assertTrue(connection.isClosed());
            assertTrue(standIn.printed("logout"));
            // A closed connection cannot log in again.
            assertThrows(SoupException.class, () -> connection.login(StandIn.USER, StandIn.PASSWORD));
        }
    }

    @Test
    void aRejectedLoginClosesTheConnection() throws Exception {
        try (StandIn standIn = new StandIn("drop", "stubs/drop-trades.txt")) {
            Connection connection = client.createConnection("localhost", standIn.port, listener);
            // The wrong password makes the server answer with reject reason A and close, so the
            // listener's first event is the rejection.
            connection.login(StandIn.USER, "wrong");
            assertTrue(StandIn.waitFor(connection::isClosed));
            assertEquals("rejected A", heard.get(0));
        }
    }

    /** A server of the test's own, to see the padded login bytes, the heartbeat and end of session. */
    @Test
    void sendsPaddedLoginAndHeartbeatsAndClosesOnEndOfSession() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Connection connection = client.createConnection("localhost", server.getLocalPort(), listener);
            // The third argument is the requested sequence number, which appears at the end of the
            // login bytes below.
            connection.login("AB", "pw", 7);
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(3000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // 49 bytes: a 2-byte length of octal 57 = 47, then type L, user padded to 6,
                // password padded to 10, a blank 10-byte session and a 20-byte sequence
                // right-aligned as 19 spaces and 7.
                byte[] login = new byte[49];
                in.readFully(login);
                assertArrayEquals(("\0\57LAB    pw        " + " ".repeat(10) + " ".repeat(19) + "7").getBytes(), login);

                // Login Accepted with length octal 37 = 31: type A, a 10-byte session, then the
                // sequence right-aligned in 20 bytes.
                out.write(("\0\37A" + "SESSION001" + " ".repeat(19) + "7").getBytes());
                byte[] heartbeat = new byte[3];
                in.readFully(heartbeat);
                // The client must send its own heartbeat, R with length 1, within the 3-second
                // read timeout.
                assertArrayEquals(new byte[] {0, 1, 'R'}, heartbeat);
                // The sequence stays at the 7 that was requested and accepted.
                assertEquals(7, connection.getSequenceNumber());

                // An end-of-session packet Z must make the client close the connection.
                out.write(new byte[] {0, 1, 'Z'});
                assertTrue(StandIn.waitFor(connection::isClosed));
                // The pause lets any late listener call land in heard before the exact comparison.
                Thread.sleep(200);
                assertEquals(List.of("established", "closed"), heard);
            }
        }
    }

    @Test
    void logoutWithoutConnectClosesAndTellsTheListener() throws Exception {
        // No login is made, yet logout must still close the connection and call onConnectionClosed
        // exactly once.
        Connection connection = new SoupConnection("localhost", 1, listener);
        connection.logout();
        assertTrue(connection.isClosed());
        assertEquals(List.of("closed"), heard);
    }
}
