// Stands in for the robot controller's RTDE interface (port 30004) so the plug-in can be run
// and tested without a robot: it streams a settable TCP wrench as actual_TCP_force.
package standin.controller;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * A small RTDE server (protocol version 2, outputs only) on 127.0.0.1.
 *
 * <p>Answers REQUEST_PROTOCOL_VERSION ('V', accepts 2), CONTROL_PACKAGE_SETUP_OUTPUTS ('O', knows
 * {@code actual_TCP_force} as VECTOR6D, recipe id 1; other names get NOT_FOUND and recipe id 0),
 * START ('S') and PAUSE ('P'). While started, each client gets DATA_PACKAGEs ('U') at the frequency
 * it asked for, holding the current wrench. Clients may connect one after another or at once.
 */
public class RtdeServerStandIn {

    public static final int DEFAULT_PORT = 30004;

    private static final int HEADER_SIZE = 3;
    private static final int RECIPE_ID = 1;
    private static final String TCP_FORCE = "actual_TCP_force";

    private final int port;
    private volatile double[] wrench;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile ServerSocket serverSocket;

    public RtdeServerStandIn(int port, double[] wrench) {
        this.port = port;
        setWrench(wrench);
    }

    /** Binds 127.0.0.1:port and accepts clients on a daemon thread. */
    public void start() throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        // Binds the loopback address only, so only clients on this machine can connect, whereas
        // the real controller takes RTDE connections over the network.
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = ss;
        daemon("RTDE stand-in accept :" + port, () -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    clients.add(s);
                    daemon("RTDE stand-in client " + s.getRemoteSocketAddress(), () -> serve(s));
                } catch (IOException e) {
                    if (!ss.isClosed()) {
                        System.err.println("RTDE stand-in accept failed: " + e);
                    }
                }
            }
        });
    }

    /** Sets the wrench [fx, fy, fz, mx, my, mz] sent from now on. */
    public void setWrench(double[] wrench) {
        if (wrench == null || wrench.length != 6) {
            throw new IllegalArgumentException("wrench needs 6 values");
        }
        this.wrench = wrench.clone();
    }

    /** Stops accepting and closes every client connection. */
    public void close() {
        closeQuietly(serverSocket);
        for (Socket s : clients) {
            closeQuietly(s);
        }
        clients.clear();
    }

    /**
     * The wrench from system property {@code standin.wrench}, else environment variable
     * {@code STANDIN_WRENCH}, as "fx,fy,fz,mx,my,mz"; zeros when neither is set.
     */
    public static double[] wrenchFromSetting() {
        String text = System.getProperty("standin.wrench");
        if (text == null || text.trim().isEmpty()) {
            text = System.getenv("STANDIN_WRENCH");
        }
        double[] w = new double[6];
        if (text == null || text.trim().isEmpty()) {
            return w;
        }
        String[] parts = text.split(",");
        if (parts.length != 6) {
            throw new IllegalArgumentException("Wrench needs 6 comma-separated values: " + text);
        }
        for (int i = 0; i < 6; i++) {
            w[i] = Double.parseDouble(parts[i].trim());
        }
        return w;
    }

    /** One client connection: reads requests, answers them, runs the data stream while started. */
    private void serve(Socket s) {
        Connection c = new Connection(s);
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int size = in.readUnsignedShort();
                int type = in.readUnsignedByte();
                if (size < HEADER_SIZE) {
                    throw new IOException("Bad package size " + size);
                }
                byte[] payload = new byte[size - HEADER_SIZE];
                in.readFully(payload);
                c.handle(type, ByteBuffer.wrap(payload));
            }
        } catch (EOFException e) {
            // Client closed the connection.
        } catch (IOException e) {
            if (!s.isClosed()) {
                System.err.println("RTDE stand-in client error: " + e);
            }
        } finally {
            c.streaming = false;
            clients.remove(s);
            closeQuietly(s);
        }
    }

    private final class Connection {
        private final Socket socket;
        private final Object writeLock = new Object();
        private volatile double frequency = 125.0;
        private volatile int variableCount;     // how many actual_TCP_force values per package
        private volatile boolean recipeValid;
        private volatile boolean streaming;
        private Thread streamer;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void handle(int type, ByteBuffer payload) throws IOException {
            switch (type) {
                case 'V': {
                    // Only protocol version 2 is accepted here, while the real controller also
                    // accepts version 1.
                    int version = payload.remaining() >= 2 ? payload.getShort() & 0xFFFF : 0;
                    send('V', new byte[] {(byte) (version == 2 ? 1 : 0)});
                    break;
                }
                case 'O': {
                    double f = payload.getDouble();
                    String names = new String(payload.array(), payload.position(), payload.remaining(),
                            StandardCharsets.US_ASCII);
                    StringBuilder types = new StringBuilder();
                    boolean valid = f > 0;
                    int count = 0;
                    for (String name : names.split(",")) {
                        if (types.length() > 0) {
                            types.append(',');
                        }
                        if (TCP_FORCE.equals(name.trim())) {
                            types.append("VECTOR6D");
                            count++;
                        } else {
                            types.append("NOT_FOUND");
                            valid = false;
                        }
                    }
                    if (valid) {
                        frequency = f;
                        variableCount = count;
                    }
                    recipeValid = valid;
                    byte[] text = types.toString().getBytes(StandardCharsets.US_ASCII);
                    send('O', ByteBuffer.allocate(1 + text.length)
                            .put((byte) (valid ? RECIPE_ID : 0)).put(text).array());
                    break;
                }
                case 'S': {
                    boolean ok = recipeValid;
                    send('S', new byte[] {(byte) (ok ? 1 : 0)});
                    if (ok) {
                        startStreaming();
                    }
                    break;
                }
                case 'P': {
                    synchronized (this) { // no data package may follow the pause reply
                        streaming = false;
                        send('P', new byte[] {1});
                    }
                    break;
                }
                // Other requests, such as input setup or the controller version, get no reply
                // here, while the real controller answers them.
                default:
                    // Anything else (inputs, text messages) is ignored.
                    break;
            }
        }

        private synchronized void startStreaming() {
            streaming = true;
            if (streamer != null) {
                return; // the running stream picks up the new state
            }
            streamer = daemon("RTDE stand-in stream " + socket.getRemoteSocketAddress(), () -> {
                long next = System.nanoTime();
                try {
                    while (true) {
                        synchronized (this) {
                            if (!streaming || socket.isClosed()) {
                                streamer = null;
                                return;
                            }
                            sendData();
                        }
                        next += (long) (TimeUnit.SECONDS.toNanos(1) / frequency);
                        long wait = next - System.nanoTime();
                        if (wait > 0) {
                            LockSupport.parkNanos(wait);
                        } else {
                            next = System.nanoTime(); // fell behind: do not burst
                        }
                    }
                } catch (IOException e) {
                    synchronized (this) {
                        streamer = null;
                    }
                    closeQuietly(socket);
                }
            });
        }

        private void sendData() throws IOException {
            double[] w = wrench;
            int n = variableCount;
            ByteBuffer payload = ByteBuffer.allocate(1 + n * 48).put((byte) RECIPE_ID);
            for (int i = 0; i < n; i++) {
                for (double v : w) {
                    payload.putDouble(v);
                }
            }
            send('U', payload.array());
        }

        private void send(int type, byte[] payload) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(HEADER_SIZE + payload.length);
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeShort(HEADER_SIZE + payload.length);
            data.writeByte(type);
            data.write(payload);
            synchronized (writeLock) {
                OutputStream out = socket.getOutputStream();
                out.write(bytes.toByteArray());
                out.flush();
            }
        }
    }

    private static Thread daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
            // Nothing left to do.
        }
    }
}
