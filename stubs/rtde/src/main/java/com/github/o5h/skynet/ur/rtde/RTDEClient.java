// Stand-in replacement for the RTDE client library com.github.o5h.skynet.ur.rtde,
// which no registry serves, written for this project.
package com.github.o5h.skynet.ur.rtde;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Minimal client of the robot controller's RTDE interface (protocol version 2, outputs only).
 *
 * <p>Every package is a big-endian header {@code uint16 size} (header included) + {@code uint8 type},
 * followed by the payload. Requests are written on the caller's thread and return without waiting;
 * the replies and the data packages are read by a daemon thread and passed to the
 * {@link RTDEOutputHandler}.
 */
public class RTDEClient {

    private static final int REQUEST_PROTOCOL_VERSION = 'V';
    private static final int CONTROL_PACKAGE_SETUP_OUTPUTS = 'O';
    private static final int CONTROL_PACKAGE_START = 'S';
    private static final int CONTROL_PACKAGE_PAUSE = 'P';
    private static final int DATA_PACKAGE = 'U';
    private static final int HEADER_SIZE = 3;

    private final RTDEOutputHandler handler;
    private final Object writeLock = new Object();

    /** Output recipes confirmed by the controller, by recipe id. */
    private final Map<Integer, RTDEOutputParam[]> recipes = new ConcurrentHashMap<>();
    /** Output setups sent and not yet answered, oldest first. */
    private final Queue<RTDEOutputParam[]> pendingSetups = new ConcurrentLinkedQueue<>();
    /** Protocol versions requested and not yet answered, oldest first. */
    private final Queue<Integer> pendingVersions = new ConcurrentLinkedQueue<>();

    private volatile Socket socket;
    private volatile OutputStream out;

    public RTDEClient(RTDEOutputHandler handler) {
        this.handler = handler;
    }

    /**
     * Connects to the controller and starts the reader thread. An open connection is kept as it is.
     *
     * @param timeout connect timeout in milliseconds, 0 for none
     * @return whether the client is connected
     */
    public synchronized boolean connect(String host, int port, int timeout) {
        if (isConnected()) {
            return true;
        }
        Socket s = new Socket();
        try {
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(host, port), Math.max(0, timeout));
            recipes.clear();
            pendingSetups.clear();
            pendingVersions.clear();
            out = s.getOutputStream();
            socket = s;
        } catch (IOException e) {
            closeQuietly(s);
            return false;
        }
        Thread reader = new Thread(() -> readLoop(s), "RTDE reader " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    /** Whether the connection to the controller is open. */
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Asks for a protocol version; the reply goes to {@link RTDEOutputHandler#onProtocolVersion(int)}. */
    public void requestProtocolVersion(int version) throws IOException {
        pendingVersions.add(version);
        send(REQUEST_PROTOCOL_VERSION, ByteBuffer.allocate(2).putShort((short) version).array());
    }

    /** Sets up the outputs (protocol v2): frequency in Hz, then the variables wanted. */
    public void setupOutputsV2(double frequency, RTDEOutputParam... params) throws IOException {
        StringBuilder names = new StringBuilder();
        for (RTDEOutputParam p : params) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(p.rtdeName);
        }
        byte[] text = names.toString().getBytes(StandardCharsets.US_ASCII);
        ByteBuffer payload = ByteBuffer.allocate(8 + text.length).putDouble(frequency).put(text);
        pendingSetups.add(params.clone());
        send(CONTROL_PACKAGE_SETUP_OUTPUTS, payload.array());
    }

    /** Asks the controller to start sending data packages. */
    public void startOutput() throws IOException {
        send(CONTROL_PACKAGE_START, new byte[0]);
    }

    /** Asks the controller to stop sending data packages; the connection stays open. */
    public void pauseOutput() throws IOException {
        send(CONTROL_PACKAGE_PAUSE, new byte[0]);
    }

    private void send(int type, byte[] payload) throws IOException {
        OutputStream o = out;
        if (o == null || !isConnected()) {
            throw new IOException("RTDE client is not connected");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(HEADER_SIZE + payload.length);
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(HEADER_SIZE + payload.length);
        data.writeByte(type);
        data.write(payload);
        synchronized (writeLock) {
            o.write(bytes.toByteArray());
            o.flush();
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int size = in.readUnsignedShort();
                int type = in.readUnsignedByte();
                if (size < HEADER_SIZE) {
                    throw new IOException("Bad RTDE package size " + size);
                }
                byte[] payload = new byte[size - HEADER_SIZE];
                in.readFully(payload);
                try {
                    handle(type, ByteBuffer.wrap(payload));
                } catch (RuntimeException e) {
                    // A failing handler or a malformed package must not end the connection.
                    e.printStackTrace();
                }
            }
        } catch (EOFException e) {
            // The controller closed the connection.
        } catch (IOException e) {
            if (!s.isClosed()) {
                System.err.println("RTDE connection lost: " + e);
            }
        } finally {
            closeQuietly(s);
        }
    }

    private void handle(int type, ByteBuffer payload) {
        switch (type) {
            case REQUEST_PROTOCOL_VERSION: {
                Integer requested = pendingVersions.poll();
                boolean accepted = payload.get() != 0;
                // When refused, the controller keeps protocol version 1.
                handler.onProtocolVersion(accepted && requested != null ? requested : 1);
                break;
            }
            case CONTROL_PACKAGE_SETUP_OUTPUTS: {
                RTDEOutputParam[] params = pendingSetups.poll();
                int recipeId = payload.get() & 0xFF;
                String types = new String(payload.array(), payload.position(), payload.remaining(),
                        StandardCharsets.US_ASCII);
                if (params == null) {
                    break;
                }
                if (types.contains("NOT_FOUND") || recipeId == 0) {
                    System.err.println("RTDE output setup refused: " + types);
                } else {
                    recipes.put(recipeId, params);
                }
                break;
            }
            case DATA_PACKAGE: {
                RTDEOutputParam[] params = recipes.get(payload.get() & 0xFF);
                if (params == null) {
                    break;
                }
                for (RTDEOutputParam p : params) {
                    handler.onData(p, decode(p.rtdeType, payload));
                }
                break;
            }
            default:
                // START and PAUSE replies and text messages ('M') need no action.
                break;
        }
    }

    private static Object decode(String rtdeType, ByteBuffer payload) {
        if ("VECTOR6D".equals(rtdeType)) {
            double[] v = new double[6];
            for (int i = 0; i < v.length; i++) {
                v[i] = payload.getDouble();
            }
            return v;
        }
        throw new IllegalArgumentException("Unsupported RTDE type " + rtdeType);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // Nothing left to do.
        }
    }
}
