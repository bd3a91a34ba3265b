// Stand-in (stubs/): the S-Box dispatch server on loopback, for runs and tests.
package standin.sbox;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import app.reader.protocol.Frame;
import app.reader.protocol.RequestFrame;
import app.reader.protocol.ResetFrame;
import app.reader.protocol.TextFrame;

/**
 * STAND-IN (stubs/, not product code): the S-Box dispatch server on loopback, for runs and tests.
 * <p>
 * Listens on 127.0.0.1 at a free port ({@link #getPort()}); point the app's settings "sbox_host" /
 * "sbox_port" at it. Speaks the wire format of app.device.RadioInterface: frames of
 * app.reader.protocol (14-byte header, big-endian payload length in bytes 0-1, command at 2,
 * subcommand at 3, flag bit at 5, action at 14), or raw text frames 0xFF, type, length, text.
 * <ul>
 * <li>Log-on (command 4, text "key,deviceId"): answers action 0 with a mobile id of five hex digits
 * computed from the key; an empty key is refused with reason 1 (log-on failed), a key given to
 * {@link #refuse} with its reason; a new link logging on makes the old link refused with reason 2
 * (another device took over).</li>
 * <li>Every frame the app sends is recorded ({@link #getReceived}, {@link #awaitFrame},
 * {@link #awaitJson}); frames with the flag bit (awaiting an answer) get an answer frame (command
 * 0xA1, same subcommand) unless {@link #setAutoAnswer} turned that off.</li>
 * <li>The caller sends what a run gives: data frames by field ({@link #sendData}, {@link #sendText},
 * {@link #sendPrinterRow}, {@link #sendSetupWrite}, {@link #sendSetupRead}), JSON text
 * ({@link #sendJson}), file records ({@link #sendRecord}) and raw text ({@link #sendRawText}).</li>
 * </ul>
 */
public class SBoxServer implements Closeable {

    public static final int CMD_DATA = 1;
    public static final int CMD_JSON = 2;
    public static final int CMD_RECORD = 3;
    public static final int CMD_LOGON = 4;
    public static final int CMD_ANSWER = 0xA1;

    /** Fields (action byte) of data frames to the app, as ServiceHandle.onResult reads them. */
    public static final int FIELD_INFO_TEXT = 1;
    public static final int FIELD_FREE_OFFER = 2;
    public static final int FIELD_RESET = 5;
    public static final int FIELD_STATUS_REQUEST = 6;
    public static final int FIELD_INFO_PAGE3 = 8;
    public static final int FIELD_CLOCK = 9;
    public static final int FIELD_OFFER_LIST = 10;
    public static final int FIELD_INFO_COLUMN = 16;
    public static final int FIELD_SETUP_WRITE = 40;
    public static final int FIELD_SETUP_READ = 41;
    public static final int FIELD_PRINTER = 47;

    /** Refusal reasons of the log-on answer. */
    public static final int REFUSED_LOGON = 1;
    public static final int REFUSED_TAKEN_OVER = 2;
    public static final int REFUSED_NOT_ACTIVATED = 3;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ServerSocket server;
    private final List<RequestFrame> received = new ArrayList<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private volatile boolean autoAnswer = true;
    private Link current;
    private String key;
    private String deviceId;
    private String mobileId;

    public SBoxServer() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "SBoxServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** @return the mobile id handed out at the last log-on, null before */
    public synchronized String getMobileId() {
        return mobileId;
    }

    public synchronized String getKey() {
        return key;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    /** @return true while a link is logged on */
    public synchronized boolean isLinked() {
        return current != null;
    }

    /** Refuses later log-ons with this key, e.g. with {@link #REFUSED_NOT_ACTIVATED}. */
    public synchronized void refuse(String key, int reason) {
        refusals.put(key, reason);
    }

    public void setAutoAnswer(boolean on) {
        autoAnswer = on;
    }

    /** Mobile id for a key: five hex digits. */
    public static String mobileIdFor(String key) {
        CRC32 crc = new CRC32();
        crc.update(key.getBytes(StandardCharsets.ISO_8859_1));
        return String.format("%05X", crc.getValue() & 0xFFFFF);
    }

    // ---- what the app sent ----

    /** @return all frames received so far (log-on included; raw text frames as TextFrame) */
    public List<RequestFrame> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    /**
     * Waits for a received frame with this command and action (action -1 = any).
     *
     * @return the first such frame, null after the timeout
     */
    public RequestFrame awaitFrame(int command, int action, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (RequestFrame f : received)
                    if (!f.isRawFormat() && f.getCommand() == command && (action < 0 || f.getAction() == action))
                        return f;
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                received.wait(left);
            }
        }
    }

    /**
     * Waits for a JSON text frame whose "cmd" is the given one.
     *
     * @return its text, null after the timeout
     */
    public String awaitJson(String cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (RequestFrame f : received) {
                    if (f.isRawFormat() || f.getCommand() != CMD_JSON)
                        continue;
                    String text = text(f, 14);
                    try {
                        JsonNode node = MAPPER.readTree(text);
                        if (node != null && cmd.equals(node.path("cmd").asText(null)))
                            return text;
                    } catch (IOException e) {
                        // not JSON: skip
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                received.wait(left);
            }
        }
    }

    /** @return the bytes of a frame from pos to the end as ISO-8859-1 text */
    public static String text(Frame frame, int pos) {
        byte[] data = frame.getData();
        return new String(data, pos, data.length - pos, StandardCharsets.ISO_8859_1);
    }

    // ---- what the caller sends ----

    /** Data frame (command 1) with the given field; body from byte 15, no table selection. */
    public void sendData(int action, byte[] body) throws IOException {
        sendData(action, 255, body);
    }

    /**
     * @param column table selection in byte 12 (255 = none)
     */
    public void sendData(int action, int column, byte[] body) throws IOException {
        RequestFrame frame = frame(CMD_DATA, 1 + body.length);
        frame.setAction(action);
        frame.getData()[12] = (byte) column;
        frame.writeBytes(body, 15);
        send(frame);
    }

    /** Text field (1 order/info text, 8 info page 3): status byte 15, text from 16. */
    public void sendText(int action, int status, String text) throws IOException {
        byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[t.length + 1];
        body[0] = (byte) status;
        System.arraycopy(t, 0, body, 1, t.length);
        sendData(action, body);
    }

    /**
     * Printer row (field 47) for the printer (destination 16): byte 15 page number, 16 page count, 19-20
     * destination, 21-22 size, 23-24 last flag, data from 25.
     */
    public void sendPrinterRow(int pageNumber, int pageCount, boolean last, byte[] row) throws IOException {
        byte[] body = new byte[10 + row.length];
        body[0] = (byte) pageNumber;
        body[1] = (byte) pageCount;
        body[5] = 16;
        body[6] = (byte) (row.length >> 8);
        body[7] = (byte) row.length;
        body[9] = (byte) (last ? 1 : 0);
        System.arraycopy(row, 0, body, 10, row.length);
        sendData(FIELD_PRINTER, body);
    }

    /** Setup parameter write (field 40): address + 0x8000 in bytes 15-16, values from 17. */
    public void sendSetupWrite(int address, byte[] values) throws IOException {
        byte[] body = new byte[2 + values.length];
        body[0] = (byte) ((address + 0x8000) >> 8);
        body[1] = (byte) (address + 0x8000);
        System.arraycopy(values, 0, body, 2, values.length);
        sendData(FIELD_SETUP_WRITE, body);
    }

    /** Extended-info read (field 41) of the setup block at the address. */
    public void sendSetupRead(int address) throws IOException {
        sendData(FIELD_SETUP_READ, new byte[]{(byte) ((address + 0x8000) >> 8), (byte) (address + 0x8000)});
    }

    /** JSON text command (command 2, text from 14). */
    public void sendJson(String json) throws IOException {
        byte[] text = json.getBytes(StandardCharsets.ISO_8859_1);
        RequestFrame frame = frame(CMD_JSON, text.length);
        frame.writeBytes(text, 14);
        send(frame);
    }

    /** File record (command 3: name, 0, md5, 0, contents) with the MD5 of the contents. */
    public void sendRecord(String name, byte[] contents) throws IOException {
        sendRecord(name, contents, md5(contents));
    }

    public void sendRecord(String name, byte[] contents, String md5) throws IOException {
        byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
        byte[] m = md5.getBytes(StandardCharsets.ISO_8859_1);
        RequestFrame frame = frame(CMD_RECORD, n.length + m.length + 2 + contents.length);
        frame.writeBytes(n, 14);
        frame.writeBytes(m, 15 + n.length);
        frame.writeBytes(contents, 16 + n.length + m.length);
        send(frame);
    }

    /** Raw text frame (0xFF, 1, length, "text1,text2"). */
    public void sendRawText(String text1, String text2) throws IOException {
        TextFrame frame = new TextFrame();
        frame.setDisplayText(text1, text2);
        write(frame.getBytes());
    }

    /** Answer (command 0xA1) to the request with this subcommand. */
    public void answer(int subCommand) throws IOException {
        ResetFrame frame = new ResetFrame();
        frame.setSubCommand((byte) subCommand);
        write(frame.getBytes());
    }

    /** Drops the current link (the app reconnects after its wait). */
    public void disconnect() {
        Link link;
        synchronized (this) {
            link = current;
            current = null;
        }
        if (link != null)
            link.close();
    }

    @Override
    public void close() {
        disconnect();
        try {
            server.close();
        } catch (IOException e) {
            // closing
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RequestFrame frame(int command, int length) {
        // A first length byte of 0xFF would read as a raw text frame.
        if (length > 0xFEFF)
            throw new IllegalArgumentException("frame too long: " + length);
        RequestFrame frame = new RequestFrame();
        frame.allocate(length);
        frame.setCommand(command);
        return frame;
    }

    private void send(RequestFrame frame) throws IOException {
        write(frame.getBytes());
    }

    private void write(byte[] bytes) throws IOException {
        Link link;
        synchronized (this) {
            link = current;
        }
        if (link == null)
            throw new IOException("no link logged on");
        link.write(bytes);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(new Link(s)::run, "SBoxServer-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void record(RequestFrame frame) {
        synchronized (received) {
            received.add(frame);
            received.notifyAll();
        }
    }

    /** One connection of the app. */
    private class Link {
        private final Socket socket;
        private final OutputStream out;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void write(byte[] bytes) throws IOException {
            out.write(bytes);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closing
            }
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int first = in.readUnsignedByte();
                    if (first == 0xFF) {
                        int type = in.readUnsignedByte();
                        int length = in.readUnsignedByte();
                        TextFrame frame = new TextFrame();
                        frame.data = new byte[length + 3];
                        frame.data[0] = (byte) 0xFF;
                        frame.data[1] = (byte) type;
                        frame.data[2] = (byte) length;
                        in.readFully(frame.data, 3, length);
                        record(frame);
                        continue;
                    }
                    int length = first * 256 + in.readUnsignedByte();
                    RequestFrame frame = new RequestFrame();
                    frame.data = new byte[length + 14];
                    frame.data[0] = (byte) first;
                    frame.data[1] = (byte) length;
                    in.readFully(frame.data, 2, frame.data.length - 2);
                    record(frame);
                    if (frame.getCommand() == CMD_LOGON) {
                        if (!logOn(text(frame, 14)))
                            break;
                    } else if (autoAnswer && frame.isFlagSet()) {
                        ResetFrame answer = new ResetFrame();
                        answer.setSubCommand((byte) frame.getSubCommand());
                        write(answer.getBytes());
                    }
                }
            } catch (IOException e) {
                // link closed
            }
            synchronized (SBoxServer.this) {
                if (current == this)
                    current = null;
            }
            close();
        }

        /** @return false when the log-on was refused */
        private boolean logOn(String login) throws IOException {
            int comma = login.indexOf(',');
            String k = comma < 0 ? login : login.substring(0, comma);
            Link old = null;
            Integer reason;
            synchronized (SBoxServer.this) {
                reason = k.isEmpty() ? Integer.valueOf(REFUSED_LOGON) : refusals.get(k);
                if (reason == null) {
                    key = k;
                    deviceId = comma < 0 ? null : login.substring(comma + 1);
                    mobileId = mobileIdFor(k);
                    if (current != this)
                        old = current;
                    current = this;
                }
            }
            if (old != null) {
                try {
                    old.write(logonAnswer(REFUSED_TAKEN_OVER, ""));
                } catch (IOException e) {
                    // old link already gone
                }
                old.close();
            }
            if (reason != null) {
                write(logonAnswer(reason, ""));
                return false;
            }
            write(logonAnswer(0, mobileIdFor(k)));
            return true;
        }
    }

    private static byte[] logonAnswer(int action, String text) {
        byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
        RequestFrame frame = frame(CMD_LOGON, 1 + t.length);
        frame.setAction(action);
        frame.writeBytes(t, 15);
        return frame.getBytes();
    }
}
