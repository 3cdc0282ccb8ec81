/*
 * Keeps the client side of one framed TCP session and the bookkeeping shared by all such sessions.
 * connect() opens a socket channel and adds the connection to a static set. login() then sends a
 * login frame, and loggedIn becomes true only when receiveData() later parses an accept frame.
 * receiveData() rebuilds one frame from its header and payload across partial reads and passes it
 * to the ConnectionListener by frame type, while sendHeartbeat() and sendMessage() write frames
 * through sendData(). close() is synchronized and acts once, and every listener exception is
 * swallowed, printed only when trace is on.
 */
package org.fenvaria.kafka.connector.domain.soup;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

final class SoupConnection implements Connection {

    /**
     * Ids start at 1 and each constructed connection takes the next one, whether or not it ever
     * connects.
     */
    private static final AtomicInteger CONNECTION_IDS    = new AtomicInteger(1);
    private static final String        HEARTBEAT_ERROR   = "Could not send heartbeat, connection will be closed";
    /**
     * Holds the connections that got past connect(). closeAll() empties it, close() removes one
     * entry, and each server heartbeat prunes closed entries, so entries are removed while the set
     * is being iterated.
     */
    private static final Set<SoupConnection> CONNECTIONS = new ConcurrentSkipListSet<>(new Comparator<SoupConnection>()
    {
        @Override
        public int compare(SoupConnection c1, SoupConnection c2)
        {
            // Ids are unique per connection, so two distinct connections never compare as equal
            // and both stay in the set.
            return c1.connectionId - c2.connectionId;
        }
    });

    /**
     * Its free space tells receiveData() whether a header is still being gathered. It has no room
     * left from the moment a header is complete until the frame is handled and the buffer is
     * cleared.
     */
    private final ByteBuffer headerReceiveBuffer = ByteBuffer.allocateDirect(3);
    /**
     * Its capacity is the largest payload accepted, and each frame sets its limit to the announced
     * payload length.
     */
    private final ByteBuffer dataReceiveBuffer   = ByteBuffer.allocateDirect(6122);
    private final ByteBuffer headerSendBuffer    = ByteBuffer.allocateDirect(3);
    private final ByteBuffer dataSendBuffer      = ByteBuffer.allocateDirect(1514);
    /**
     * Gathering writes take the array in order, so the header always goes out before the payload.
     */
    private final ByteBuffer[] sendBuffers       = { headerSendBuffer, dataSendBuffer };

    private final int connectionId;
    private final SocketAddress socketAddress;
    private final ConnectionListener listener;
    private String session;
    /**
     * Set by the accept frame, then passed to the listener with each sequenced frame and
     * incremented after it. An accept with 5 numbers the next two data frames 5 and 6.
     */
    private long sequenceNumber;
    private SocketChannel channel;
    private Credentials credentials;
    /**
     * Shared by sent and received heartbeats, so onHeartbeat is only delivered when more than 1000
     * ms have passed since the last delivery from either path.
     */
    private long lastDeliveredHeartbeatTime = 0;
    private int heartbeatCounter = 0;
    private volatile Object userData;
    private volatile boolean trace = false;
    private volatile boolean loggedIn;
    private volatile boolean closed;

    private final SoupHeader soupReceiveHeader = new SoupHeader();
    private final SoupHeader soupSendHeader    = new SoupHeader();

    SoupConnection(String node,
                   int port, ConnectionListener listener)
    {
        this(new InetSocketAddress(node, port), listener);
    }

    SoupConnection(SocketAddress socketAddress, ConnectionListener listener)
    {
        // The id is fixed here, at construction, not when connect() runs.
        this.connectionId = CONNECTION_IDS.getAndIncrement();
        this.socketAddress = socketAddress;
        this.listener = listener;
        this.loggedIn = false;
        this.closed = false;
    }

    /**
     * Returns the unique Id of this connection. This Id will never be negative.
     *
     * @return the id of the connection
     */
    @Override
    public int getId()
    {
        return connectionId;
    }

    @Override
    public boolean isConnected()
    {
        return (channel != null && channel.isConnected());
    }

    @Override
    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    private boolean isOpen()
    {
        return (channel != null && channel.isOpen());
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public String getSession()
    {
        return session;
    }

    @Override
    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    @Override
    public void setTrace(boolean trace)
    {
        this.trace = trace;
    }

    /**
     * Opens a new channel and connects it before registering the connection. If connect throws,
     * the connection is not added to the shared set, but the channel field already holds the new
     * channel.
     */
    SelectableChannel connect() throws IOException
    {
        if (trace)
            System.out.println("SoupConnection.connect");

        channel = SocketChannel.open();
        channel.connect(socketAddress);

        CONNECTIONS.add(this);

        return channel;
    }

    @Override
    public void login(String userName, String password) throws IOException
    {
        // These overloads fill in an empty session and sequence number 1 when the caller gives
        // none.
        login(userName, password, "", 1);
    }

    @Override
    public void login(String userName, String password, long sequenceNumber) throws IOException
    {
        login(userName, password, "", sequenceNumber);
    }

    @Override
    public void login(String userName, String password, String session, long sequenceNumber) throws IOException
    {
        // Stored before validation, so toString shows this user name even when the login below
        // throws.
        credentials = new Credentials(userName, password);
        login(credentials, session, sequenceNumber);
    }

    @Override
    public void login(Credentials credentials) throws IOException
    {
        login(credentials, "", 1);
    }

    @Override
    public void login(Credentials credentials, long sequenceNumber) throws IOException
    {
        login(credentials, "", sequenceNumber);
    }

    /**
     * Checks run in this order: closed, then connected, then already logged in, then credentials.
     * The frame is only sent here, and isLoggedIn stays false until receiveData handles the
     * server's accept.
     */
    @Override
    public void login(Credentials credentials, String session, long sequenceNumber) throws IOException
    {
        if (trace)
            System.out.println("SoupConnection.login");

        if (isClosed())
            throw new SoupException("Connection closed, create new connection before logging in");

        if (!isConnected())
            throw new SoupException("Connection not established");

        if (isLoggedIn())
            throw new SoupException("Connection already logged in");

        validateCredentials(credentials);

        this.credentials = credentials;

        SoupLogin soupLogin =
                new SoupLogin(credentials.getUserName(), credentials.getPassword(), session, sequenceNumber);

        // When the channel is not open, sendData sends nothing and raises no error.
        sendData(Soup.TYPE_LOGIN, soupLogin);
    }

    @Override
    public void logout() throws IOException
    {
        if (trace)
            System.out.println("SoupConnection.logout");

        try
        {
            // The logout frame only goes out for a logged-in session. The close() in finally runs
            // even when the session is not logged in or the send throws.
            if (isLoggedIn())
            {
                sendData(Soup.TYPE_LOGOUT);
                loggedIn = false;
            }
        }
        finally
        {
            close();
        }
    }

    /**
     * The closed flag makes repeated calls skip the channel close and the listener, also when the
     * caller and the selector thread close at once (the server closes after a logout).
     */
    @Override
    public synchronized void close() throws IOException
    {
        if (trace)
            System.out.println("SoupConnection.close");

        try
        {
            if (!isClosed())
            {
                // The channel is closed before the flags are set. If it throws, closed stays false
                // and a later call tries again. Without connect() there is no channel to close.
                if (channel != null)
                    channel.close();
                loggedIn = false;
                closed = true;

                // The flags are set first, so the listener already sees isClosed() true and
                // isLoggedIn() false.
                if (listener != null)
                    try
                    {
                        listener.onConnectionClosed(this);
                    }
                    catch (Throwable t)
                    {
                        if (trace)
                            t.printStackTrace();
                    }
            }
        }
        finally
        {
            // Runs on every call, including repeats and a throwing channel close, so a connection
            // never stays in the set after close() has been called.
            CONNECTIONS.remove(this);
        }
    }

    @Override
    public void sendMessage(ByteMessage message) throws IOException
    {
        sendData(Soup.TYPE_UNSEQ, message);
    }

    /**
     * Each entry leaves the set before its close() runs, and the set's iterator tolerates the
     * second removal inside close(). If one close throws, the loop stops and the remaining
     * connections stay open and listed.
     */
    static void closeAll() throws IOException
    {
        Iterator<SoupConnection> iterator = CONNECTIONS.iterator();

        while (iterator.hasNext())
        {
            SoupConnection connection = iterator.next();

            iterator.remove();
            connection.close();
        }
    }

    /**
     * Although this is an instance method, it works on the static set and drops every closed
     * connection, not just this one.
     */
    private void removeClosedConnection()
    {
        Iterator<SoupConnection> iterator = CONNECTIONS.iterator();

        while (iterator.hasNext())
        {
            SoupConnection connection = iterator.next();

            if (connection.isClosed())
                iterator.remove();
        }
    }

    private void sendData(byte type) throws IOException
    {
        sendData(type, null);
    }

    /**
     * The payload is written first so its length is known for the header. With a null payload only
     * the header goes out, and nothing is sent when the channel is not open.
     */
    private void sendData(byte type, ByteMessage payload) throws IOException
    {
        if (trace)
            System.out.println("SoupConnection.sendData");

        if (isOpen())
        {
            int dataLength = 0;

            dataSendBuffer.clear();

            if (payload != null)
                dataLength = payload.write(dataSendBuffer);

            dataSendBuffer.flip();

            headerSendBuffer.clear();
            // A heartbeat with no payload therefore carries length 1.
            soupSendHeader.setLength((dataLength + 1));     // Add one byte for the type
            soupSendHeader.setType(type);
            int headerLength = soupSendHeader.write(headerSendBuffer);

            headerSendBuffer.flip();

            // This is one gathering write call. Anything short of header plus payload bytes raises
            // SoupException; a heartbeat, for example, must write exactly headerLength bytes.
            long written = channel.write(sendBuffers);

            if (written != (headerLength + dataLength))
            {
                throw new SoupException("Could not send message of type " + type);
            }
        }
    }

    @Override
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }

    @Override
    public Object getUserData()
    {
        return userData;
    }

    /**
     * Does nothing unless logged in, and never throws. A failed send is reported through
     * onConnectionError, and the connection is then closed.
     */
    void sendHeartbeat()
    {
        try
        {
            if (loggedIn)
            {
                sendData(Soup.TYPE_CLI_HEARTBEAT);

                // Counts only successful sends and appears only in trace output.
                heartbeatCounter++;

                if (trace)
                    System.out.println("SoupConnection #" + connectionId + " sent heartbeat #" + heartbeatCounter);

                long now = System.currentTimeMillis();

                // The same throttle as for server heartbeats, using the shared timestamp.
                if ((now - lastDeliveredHeartbeatTime) > 1000)
                {
                    lastDeliveredHeartbeatTime = now;

                    if (listener != null)
                        try
                        {
                            listener.onHeartbeat(this);
                        }
                        catch (Throwable t)
                        {
                            if (trace)
                                t.printStackTrace();
                        }
                }
            }
        }
        catch (IOException e)
        {
            if (listener != null)
                try
                {
                    listener.onConnectionError(this, HEARTBEAT_ERROR);
                }
                catch (Throwable t)
                {
                    if (trace)
                        t.printStackTrace();
                }

            try
            {
                close();
            }
            catch (IOException ioe)
            {
                if (trace)
                    ioe.printStackTrace();
            }
        }
    }

    /**
     * Meant to be called each time the channel has data. It keeps its progress in the two receive
     * buffers, so a frame split over several reads is finished by later calls, and each call
     * handles at most one frame. It never throws: an IOException is reported to onConnectionError
     * and the connection is closed.
     */
    void receiveData()
    {
        try
        {
            if (!isOpen())
                return;

            // Read the header
            if (headerReceiveBuffer.hasRemaining())
            {
                // Skipped once a header is complete, so a call that resumes a partial payload goes
                // straight to the data read.
                int readBytes = channel.read(headerReceiveBuffer);

                // A negative count means the peer closed the stream.
                if (readBytes < 0)
                    throw new IOException("Reached EOF");

                // Could not read complete header, wait for more data
                if (headerReceiveBuffer.hasRemaining())
                    return;

                // Switches the gathered header bytes to reading for SoupHeader.read.
                headerReceiveBuffer.flip();
                soupReceiveHeader.read(headerReceiveBuffer);

                if (soupReceiveHeader.getLength() == 0)
                    throw new IOException("Header size is zero");

                int payloadLength = soupReceiveHeader.getPayloadLength();

                // The bound keeps the limit call below valid, and a payload of 0 is allowed.
                if (payloadLength < 0 || payloadLength > dataReceiveBuffer.capacity())
                    throw new IOException("Invalid payload size " + payloadLength);

                // The buffer was cleared after the previous frame, so this limit stops the read at
                // this frame's end and leaves the next frame's bytes in the channel. With a length
                // of 0, hasRemaining is false and the frame is handled at once.
                dataReceiveBuffer.limit(payloadLength);
            }

            // Read the data (if any)
            if (dataReceiveBuffer.hasRemaining())
            {
                int readBytes = channel.read(dataReceiveBuffer);

                if (readBytes < 0)
                    throw new IOException("Reached EOF");

                // Could not read complete data, wait for more data
                if (dataReceiveBuffer.hasRemaining())
                    return;

                // After the read, the position equals the payload length, and flip makes the
                // payload readable from 0.
                dataReceiveBuffer.flip();
            }

            final long receiveTime = System.currentTimeMillis();

            switch (soupReceiveHeader.getType())
            {
                // Server heartbeats use the throttle shared with sendHeartbeat().
                case Soup.TYPE_SRV_HEARTBEAT:
                    //*** HEARTBEAT ***//
                    if (trace)
                        System.out.println("Received Server Heartbeat");

                    // Make sure we get at most one heartbeat within a second
                    if ((receiveTime - lastDeliveredHeartbeatTime) > 1000)
                    {
                        lastDeliveredHeartbeatTime = receiveTime;

                        if (listener != null)
                            try
                            {
                                listener.onHeartbeat(this);
                            }
                            catch (Throwable t)
                            {
                                if (trace)
                                    t.printStackTrace();
                            }
                    }

                    // Clean up all closed connections
                    removeClosedConnection();
                    break;
                case Soup.TYPE_ACCEPT:
                    //*** ACCEPT ***//
                    SoupAccept soupAccept = new SoupAccept();
                    // Session and sequence number are stored and loggedIn is set before the
                    // listener runs, so the callback sees the established state.
                    soupAccept.read(dataReceiveBuffer);
                    session = soupAccept.getSession();
                    sequenceNumber = soupAccept.getSequenceNumber();
                    loggedIn = true;

                    if (listener != null)
                    {
                        try
                        {
                            listener.onConnectionEstablished(this);
                        }
                        catch (Throwable t)
                        {
                            if (trace)
                                t.printStackTrace();
                        }
                    }

                    if (trace)
                        System.out.println("Connection Established");
                    break;
                case Soup.TYPE_REJECT:
                    //*** REJECT ***//
                    SoupReject soupReject = new SoupReject();
                    // The reason is read before the listener gets it, and close() then ends the
                    // connection.
                    soupReject.read(dataReceiveBuffer);

                    if (trace)
                        System.out.println("Connection Rejected: " + soupReject.getReason());

                    if (listener != null)
                    {
                        try
                        {
                            listener.onConnectionRejected(this, soupReject.getReason());
                        }
                        catch (Throwable t)
                        {
                            if (trace)
                                t.printStackTrace();
                        }
                    }

                    // close() here also calls onConnectionClosed, after onConnectionRejected.
                    close();
                    break;
                case Soup.TYPE_EOS:
                    //*** ENDOFSESSION ***//
                    if (trace)
                        System.out.println("Connection Closed");

                    // close() tells the listener, once.
                    close();
                    break;
                case Soup.TYPE_SEQ:
                    //*** SEQUENCED_DATA ***//
                    if (trace)
                        System.out.println("Received " + dataReceiveBuffer.limit() + " bytes of data with sequence number " + sequenceNumber + " for " + this);

                    if (listener != null)
                    {
                        try
                        {
                            // The read-only view shares the receive buffer's bytes but not its
                            // position and limit. The next frame overwrites those bytes, so a
                            // listener must copy anything it keeps.
                            listener.onDataReceived(this,
                                    dataReceiveBuffer.asReadOnlyBuffer().order(ByteOrder.BIG_ENDIAN), sequenceNumber);
                        }
                        catch (Throwable t)
                        {
                            if (trace)
                                t.printStackTrace();
                        }
                    }

                    // Incremented even when the listener throws, so numbering follows the frames
                    // received.
                    sequenceNumber++;
                    break;
                default:
                    // Not implemented
                    if (trace)
                        System.out.println("Got message of type " + soupReceiveHeader.getType());
                    // Unknown types are dropped, but the buffers below are still cleared so the
                    // next header starts cleanly.
                    break;
            }

            // Reached only for a fully handled frame; the early returns above keep partial state
            // for the next call.
            headerReceiveBuffer.clear();
            dataReceiveBuffer.clear();
        }
        catch (IOException e)
        {
            if (listener != null)
            {
                try
                {
                    String message;

                    // Falls back to the exception class name when there is no message text.
                    if (e.getMessage() == null || e.getMessage().equals(""))
                        message = e.getClass().getName();
                    else
                        message = e.getMessage();

                    listener.onConnectionError(this, message);
                }
                catch (Throwable t)
                {
                    if (trace)
                        t.printStackTrace();
                }
            }

            try
            {
                close();
            }
            catch (IOException ioe)
            {
                if (trace)
                    ioe.printStackTrace();
            }
        }
    }

    /**
     * Rejects null fields and values longer than the Soup length constants. Shorter values are
     * padded with spaces when the login frame is written.
     */
    private void validateCredentials(Credentials credentials) throws SoupException
    {
        if (credentials == null)
            throw new SoupException("The credentials cannot be null");

        if (credentials.getUserName() == null)
            throw new SoupException("The user name cannot be null");

        if (credentials.getUserName().length() > Soup.USER_NAME_LENGTH)
            throw new SoupException("The user name length must not be longer than 6");

        if (credentials.getPassword() == null)
            throw new SoupException("The password cannot be null");

        if (credentials.getPassword().length() > Soup.PASSWORD_LENGTH)
            throw new SoupException("The password length must not be longer than 10");
    }

    /**
     * State is reported by priority: logged in, then connected, then closed. The password is
     * always masked.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Connection #").append(connectionId).append(" [");

        if (isLoggedIn())
            sb.append("LoggedIn");
        else if (isConnected())
            sb.append("Connected");
        else if (isClosed())
            sb.append("Closed");
        else
            sb.append("Unknown");

        sb.append("] ");

        if (credentials != null)
            sb.append(credentials.getUserName()).append(":").append("****").append("@");
        else
            sb.append("<N/A>@");

        if (socketAddress != null)
            sb.append(socketAddress);
        else
            sb.append("<N/A>");

        return sb.toString();
    }

}
