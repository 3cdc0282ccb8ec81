/*
 * STAND-IN for the exchange's SoupBinTCP server, which can't be had here. It is not the exchange:
 * it speaks just enough SoupBinTCP, OUCH and drop copy for the connector to run against it.
 *
 *   java stubs/ExchangeStandIn.java PORT USER PASSWORD ouch|drop FILE
 *
 * Login: accepts USER/PASSWORD (the session the request names, or its own when blank; the
 * sequence number the request asks for, 1 when blank), else rejects with 'A' and closes. It sends
 * a heartbeat each second in which it sent nothing else, ignores client heartbeats and closes on
 * logout.
 * ouch: FILE holds resting orders of other members, "orderBookId side price quantity" a line. An
 * Enter Order for a book FILE does not name is rejected; any other is accepted, then executed
 * against each resting opposite order its price crosses, at the resting price, until filled.
 * drop: FILE holds trades, "orderToken orderBookId side price quantity" a line, sent after login
 * as sequenced Drop Trade messages, one a second, from the sequence number the login asked for.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ExchangeStandIn {

    static final String OWN_SESSION = "STANDIN001";
    static final int UNKNOWN_BOOK = 2;

    static String user;
    static String password;
    static String mode;
    /** ouch: resting orders {book, side, price, quantity}; drop: trades {token, book, side, price, quantity}. */
    static final List<long[]> rows = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 5) {
            System.err.println("usage: java stubs/ExchangeStandIn.java PORT USER PASSWORD ouch|drop FILE");
            System.exit(2);
        }
        user = args[1];
        password = args[2];
        mode = args[3];
        for (String line : Files.readAllLines(Path.of(args[4]))) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || line.startsWith("#"))
                continue;
            long[] row = new long[f.length];
            for (int i = 0; i < f.length; i++)
                row[i] = f[i].matches("[A-Za-z]") ? f[i].charAt(0) : Long.parseLong(f[i]);
            rows.add(row);
        }
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("stand-in exchange (" + mode + ") listening on " + server.getLocalPort());
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> new Session(socket).run()).start();
            }
        }
    }

    static String text(byte[] payload, int from, int length) {
        return new String(payload, from, length).trim();
    }

    static String pad(String value, int length, boolean right) {
        return String.format("%" + (right ? "" : "-") + length + "s", value);
    }

    static final class Session {
        final Socket socket;
        final DataOutputStream out;
        volatile boolean open = true;
        long lastSent = System.currentTimeMillis();
        long sequence;

        Session(Socket socket) {
            this.socket = socket;
            try {
                this.out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        synchronized void send(char type, byte[] payload) throws IOException {
            out.writeShort(payload.length + 1);
            out.writeByte(type);
            out.write(payload);
            out.flush();
            lastSent = System.currentTimeMillis();
        }

        void sendSequenced(ByteBuffer message) throws IOException {
            send('S', message.array());
        }

        void run() {
            try (socket; DataInputStream in = new DataInputStream(socket.getInputStream())) {
                if (!login(in))
                    return;
                background(this::heartbeats);
                if (mode.equals("drop"))
                    background(this::trades);
                while (open) {
                    int length = in.readUnsignedShort();
                    char type = (char) in.readUnsignedByte();
                    byte[] payload = new byte[length - 1];
                    in.readFully(payload);
                    if (type == 'O') {
                        System.out.println("logout");
                        break;
                    } else if (type == 'U' && mode.equals("ouch") && payload.length > 0 && payload[0] == 'O') {
                        enterOrder(ByteBuffer.wrap(payload));
                    } else if (type != 'R') {
                        System.out.println("ignored packet " + type);
                    }
                }
            } catch (EOFException e) {
                System.out.println("client disconnected");
            } catch (IOException e) {
                System.out.println("session ended: " + e);
            } finally {
                open = false;
            }
        }

        boolean login(DataInputStream in) throws IOException {
            int length = in.readUnsignedShort();
            char type = (char) in.readUnsignedByte();
            byte[] payload = new byte[length - 1];
            in.readFully(payload);
            if (type != 'L' || payload.length < 46) {
                System.out.println("expected a login request, got " + type);
                return false;
            }
            String requestUser = text(payload, 0, 6);
            String session = text(payload, 16, 10);
            String requested = text(payload, 26, 20);
            if (!requestUser.equals(user) || !text(payload, 6, 10).equals(password)) {
                System.out.println("login rejected for " + requestUser);
                send('J', new byte[] {'A'});
                return false;
            }
            session = session.isEmpty() ? OWN_SESSION : session;
            sequence = requested.isEmpty() ? 1 : Long.parseLong(requested);
            send('A', (pad(session, 10, false) + pad(Long.toString(sequence), 20, true)).getBytes());
            System.out.println("login accepted for " + requestUser + ", session " + session + ", sequence " + sequence);
            return true;
        }

        void enterOrder(ByteBuffer order) throws IOException {
            order.get();
            long token = order.getLong();
            int book = order.getInt();
            byte side = order.get();
            long price = order.getLong();
            long quantity = order.getLong();
            System.out.println("Enter Order token " + token + " book " + book + " " + (char) side + " " + quantity + "@" + price);
            synchronized (rows) {
                if (rows.stream().noneMatch(r -> r[0] == book)) {
                    sendSequenced(ByteBuffer.allocate(13).put((byte) 'J').putLong(token).putInt(UNKNOWN_BOOK));
                    System.out.println("Order Rejected token " + token + ": no book " + book);
                    return;
                }
                sendSequenced(ByteBuffer.allocate(26).put((byte) 'A').putLong(token).put(side).putLong(price).putLong(quantity));
                System.out.println("Order Accepted token " + token);
                boolean buy = side == 'B';
                for (long[] resting : rows) {
                    boolean opposite = buy ? resting[1] != 'B' : resting[1] == 'B';
                    boolean crosses = buy ? resting[2] <= price : resting[2] >= price;
                    if (quantity == 0 || resting[0] != book || !opposite || !crosses || resting[3] == 0)
                        continue;
                    long traded = Math.min(quantity, resting[3]);
                    quantity -= traded;
                    resting[3] -= traded;
                    sendSequenced(ByteBuffer.allocate(25).put((byte) 'E').putLong(token).putLong(resting[2]).putLong(traded));
                    System.out.println("Order Executed token " + token + " " + traded + "@" + resting[2]);
                }
            }
        }

        void trades() throws IOException, InterruptedException {
            for (long n = sequence; open && n <= rows.size(); n++) {
                Thread.sleep(1000);
                long[] t = rows.get((int) n - 1);
                sendSequenced(ByteBuffer.allocate(30).put((byte) 'T').putLong(t[0]).putInt((int) t[1]).put((byte) t[2]).putLong(t[3]).putLong(t[4]));
                System.out.println("Drop Trade sequence " + n + " token " + t[0]);
            }
        }

        void heartbeats() throws IOException, InterruptedException {
            while (open) {
                Thread.sleep(100);
                synchronized (this) {
                    if (System.currentTimeMillis() - lastSent >= 1000)
                        send('H', new byte[0]);
                }
            }
        }

        interface Work {
            void run() throws IOException, InterruptedException;
        }

        void background(Work work) {
            Thread thread = new Thread(() -> {
                try {
                    work.run();
                } catch (IOException | InterruptedException e) {
                    open = false;
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }
}
