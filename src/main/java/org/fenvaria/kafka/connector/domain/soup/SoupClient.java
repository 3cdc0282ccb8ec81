/*
 * Runs one NIO selector thread that serves every connection created through this client. create()
 * opens the selector and starts the thread. createConnection() connects a SoupConnection, switches
 * its channel to non-blocking and queues it. The thread registers queued channels, hands readable
 * keys to the connection's receiveData, and sends heartbeats once a second on logged-in
 * connections. close() stops the thread, closes all connections and closes the selector.
 */
package org.fenvaria.kafka.connector.domain.soup;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

public final class SoupClient {
    /**
     * Upper bound on each select wait. It bounds how late the stop flag, queued registrations and
     * heartbeat timing are noticed.
     */
    private static final int SELECT_TIMEOUT_MS = 100;
    private Selector selector;
    private volatile boolean stopThread = false;
    /**
     * Holds up to 10 pending registrations; put blocks callers while 10 are waiting, until the
     * selector thread drains them.
     */
    private final ArrayBlockingQueue<SoupClient.RegisterInfo> registerQueue = new ArrayBlockingQueue<>(10);
    private volatile boolean doRegister = false;

    private SoupClient() {
    }

    private void init() throws IOException {
        // The selector must exist before the thread starts, because run() calls select on it at
        // once.
        this.selector = Selector.open();
        SelectorThread selectorThread = new SelectorThread();
        selectorThread.start();
    }

    public static SoupClient create() throws IOException {
        SoupClient soupClient = new SoupClient();
        soupClient.init();
        return soupClient;
    }

    public void close() throws IOException {
        // The flag is set before the selector closes, so the thread returns at its stop check
        // instead of selecting again.
        this.stopThread = true;
        SoupConnection.closeAll();
        this.selector.close();
        System.out.println("Closing down SoupClient");
    }

    public Connection createConnection(String node, int port) throws IOException {
        return this.createConnection(node, port, null);
    }

    public Connection createConnection(String node, int port, ConnectionListener listener) throws IOException {
        return this.createConnection(node, port, listener, null);
    }

    public Connection createConnection(String node, int port, ConnectionListener listener, Object userData) throws IOException {
        SoupConnection connection = new SoupConnection(node, port, listener);
        connection.setUserData(userData);
        SelectableChannel channel = connection.connect();
        channel.blockingLock();
        // A channel must be non-blocking before it can be registered with a selector; otherwise
        // register throws IllegalBlockingModeException.
        channel.configureBlocking(false);

        // The channel is registered with the selector by the selector thread
        try {
            // Registering from this thread could block while the selector thread sits in select,
            // so the pair is queued instead and doRegister tells the thread to look.
            this.registerQueue.put(new SoupClient.RegisterInfo(connection, channel));
            this.doRegister = true;
        } catch (InterruptedException e) {
            // On interrupt the flag is restored, the half-set-up connection is closed, and the
            // failure is reported as InterruptedIOException.
            Thread.currentThread().interrupt();
            connection.close();
            throw new InterruptedIOException("Unable to register connection!");
        }

        return connection;
    }

    private class RegisterInfo {
        private SoupConnection connection;
        private SelectableChannel channel;

        RegisterInfo(SoupConnection connection, SelectableChannel channel) {
            this.connection = connection;
            this.channel = channel;
        }

        public SoupConnection getConnection() {
            return this.connection;
        }

        public SelectableChannel getChannel() {
            return this.channel;
        }
    }

    private class SelectorThread extends Thread {
        private long lastTime;

        SelectorThread() {
            super("SelectorThread");
            this.lastTime = System.currentTimeMillis();
        }

        public void run() {
            while(true) {
                int selectedKeys;
                try {
                    selectedKeys = SoupClient.this.selector.select(SELECT_TIMEOUT_MS);
                } catch (IOException e) {
                    // A failing select ends the thread; after that no connection is read or
                    // heartbeated.
                    this.interrupt();
                    return;
                }

                // Checked after every select, so close() takes effect within about one timeout.
                if (SoupClient.this.stopThread || this.isInterrupted()) {
                    return;
                }

                SoupClient.RegisterInfo registerInfo;
                if (SoupClient.this.doRegister) {
                    // Drains all queued entries in one pass. An entry whose register throws has
                    // already been removed, so it is only reported and not retried.
                    while(!SoupClient.this.registerQueue.isEmpty()) {
                        try {
                            registerInfo = SoupClient.this.registerQueue.remove();
                            // The connection is attached so each selected key leads back to it.
                            registerInfo.getChannel().register(SoupClient.this.selector, SelectionKey.OP_READ, registerInfo.getConnection());
                            SoupClient.this.doRegister = false;
                        } catch (IOException e) {
                            System.out.println("Unable to register channel");
                        }
                    }
                }

                if (selectedKeys > 0) {
                    Iterator<SelectionKey> selectedIterator = SoupClient.this.selector.selectedKeys().iterator();

                    while(selectedIterator.hasNext()) {
                        SelectionKey selectionKey = selectedIterator.next();
                        if (selectionKey.isValid()) {
                            SoupConnection connection = (SoupConnection)selectionKey.attachment();
                            if (selectionKey.isReadable()) {
                                connection.receiveData();
                            }
                        }

                        // The selector never removes keys from its selected set itself. Without
                        // this, the same key would be handled again on later passes.
                        selectedIterator.remove();
                    }
                }

                // Send a heartbeat on every logged-in connection once per second
                long now = System.currentTimeMillis();
                // Checked once per loop, so heartbeat rounds run at least 1000 ms apart. For
                // example, with lastTime 0 and now 1050, a round is sent and lastTime becomes
                // 1050.
                if (now - this.lastTime >= 1000L) {
                    this.lastTime = now;
                    // keys() covers all registered channels, not just those selected in this pass.
                    Iterator<SelectionKey> keyIterator = SoupClient.this.selector.keys().iterator();

                    while(keyIterator.hasNext()) {
                        SelectionKey selectionKey = keyIterator.next();
                        if (selectionKey.isValid()) {
                            SoupConnection connection = (SoupConnection)selectionKey.attachment();
                            if (connection.isLoggedIn()) {
                                connection.sendHeartbeat();
                            }
                        }
                    }
                }
            }
        }
    }

}
