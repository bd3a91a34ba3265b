// Stand-in (stubs/): the Bluetooth TBox device on a stream pair, for runs and tests.
package standin.tbox;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * STAND-IN (stubs/, not product code): the Bluetooth TBox (taximeter, printer, magnetic card
 * reader, push-to-talk and alarm inputs) for runs and tests, working on a plain stream pair.
 * <p>
 * Wire format of app.device.TboxClient: STX (2), type, payload length (two bytes, big-endian),
 * payload, ETX (3); types 1 raw data, 2 text command / acknowledge, 3 named data (name, 0, data),
 * 15 JSON. The box records every message it gets ({@link #getReceived}, {@link #awaitText}) and
 * answers:
 * <ul>
 * <li>JSON {"cmd":"status"} with {"cmd":"status","tbox_status":{"firmware_id":N}} (N from
 * {@link #setFirmwareId});</li>
 * <li>"print &lt;base64&gt;" by adding the decoded bytes to {@link #getPrinted()} and "PRINTOK";</li>
 * <li>"otastart", data "ota" blocks and "otaend" with "OTAOK" (the blocks in
 * {@link #getFirmware()}).</li>
 * </ul>
 * Other commands (power, debug, halemode, reset, device, event, mcr start/abort, card done) are only
 * recorded. The caller pushes the box's events: {@link #pushSwitch}, {@link #pushMeter},
 * {@link #pushCardNumber}, {@link #pushMcrData}, {@link #pushPtt}, {@link #pushAlarm},
 * {@link #pushPrinter}, {@link #pushPrinterKey}, {@link #pushPrinterKeyTimeout}, {@link #pushRaw}.
 * <p>
 * Wiring in a Robolectric test (4.18.1): bond a device whose name contains the radio's mobile id
 * ({@code BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
 * shadowOf(d).setName("TBOX-" + mobileId); shadowOf(BluetoothAdapter.getDefaultAdapter())
 * .setBondedDevices(Set.of(d));}, on SDK 31+ also grant BLUETOOTH_CONNECT with ShadowApplication
 * .grantPermissions). The device's RFCOMM socket is one shared shadow socket (cleared by
 * ShadowBluetoothDevice.reset), so
 * {@code ShadowBluetoothSocket s = shadowOf(d.createRfcommSocketToServiceRecord(SPP_UUID));}
 * gives the socket TboxClient will use; then {@code new TboxBox(s.getOutputStreamSink(),
 * s.getInputStreamFeeder()).start();} (what the app writes comes in from the sink, answers go out
 * through the feeder). Piped streams fail a read with "Pipe broken" / "Write end dead" when the
 * last writing thread has ended; the box's reader waits and reads on in that case. TboxClient's
 * reader does not, so push events from a thread that stays alive (e.g. the test thread).
 */
public class TboxBox implements Closeable {

    public static final int TYPE_RAW = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_DATA = 3;
    public static final int TYPE_JSON = 15;

    /** One message from the app. */
    public static class Message {
        public final int type;
        public final byte[] payload;

        Message(int type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }

        public String text() {
            return new String(payload, StandardCharsets.ISO_8859_1);
        }
    }

    private final InputStream in;
    private final OutputStream out;
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Message> received = new ArrayList<>();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private volatile int firmwareId;
    private volatile boolean closed;
    private Thread reader;

    /**
     * @param in what the app writes
     * @param out what the app reads
     */
    public TboxBox(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /** Starts reading the app's messages in a background thread. */
    public synchronized TboxBox start() {
        if (reader == null) {
            reader = new Thread(this::readLoop, "TboxBox");
            reader.setDaemon(true);
            reader.start();
        }
        return this;
    }

    /** Firmware id the box reports in its status. */
    public void setFirmwareId(int id) {
        firmwareId = id;
    }

    public List<Message> getReceived() {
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
     * Waits for a text command (type 2) starting with the prefix.
     *
     * @return the command, null after the timeout
     */
    public String awaitText(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (Message m : received)
                    if (m.type == TYPE_TEXT && m.text().startsWith(prefix))
                        return m.text();
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                received.wait(left);
            }
        }
    }

    /** @return the bytes printed so far */
    public byte[] getPrinted() {
        synchronized (printed) {
            return printed.toByteArray();
        }
    }

    /** @return the firmware blocks received since the last "otastart" */
    public byte[] getFirmware() {
        synchronized (firmware) {
            return firmware.toByteArray();
        }
    }

    // ---- events of the box ----

    /** Taximeter switched on/off. */
    public void pushSwitch(boolean on) throws IOException {
        pushJson(json("switch").put("on", on));
    }

    /** Meter state: parked or not. */
    public void pushMeter(boolean parked) throws IOException {
        pushJson(json("meter").put("parked", parked));
    }

    public void pushCardNumber(String number) throws IOException {
        pushJson(json("card").put("number", number));
    }

    /** Magnetic card reader data. */
    public void pushMcrData(String data) throws IOException {
        pushJson(json("mcr").put("data", data));
    }

    /** Push-to-talk pressed or released. */
    public void pushPtt(boolean active) throws IOException {
        pushJson(json("ptt").put("active", active));
    }

    public void pushAlarm() throws IOException {
        pushJson(json("alarm"));
    }

    /** Printer switched on/off. */
    public void pushPrinter(boolean on) throws IOException {
        pushJson(json("printer").put("on", on));
    }

    /** Printer waits for its key (state 1) or the key was pressed (state 0). */
    public void pushPrinterKey(int state) throws IOException {
        pushJson(json("presskey").put("state", state));
    }

    public void pushPrinterKeyTimeout() throws IOException {
        pushJson(json("presskeytimeout"));
    }

    /** Raw data (type 1) for the server. */
    public void pushRaw(String data) throws IOException {
        write(TYPE_RAW, data.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void pushJson(ObjectNode node) throws IOException {
        write(TYPE_JSON, mapper.writeValueAsString(node).getBytes(StandardCharsets.ISO_8859_1));
    }

    private ObjectNode json(String cmd) {
        ObjectNode node = mapper.createObjectNode();
        node.put("cmd", cmd);
        return node;
    }

    private synchronized void write(int type, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 5);
        frame.write(2);
        frame.write(type);
        frame.write(payload.length >> 8);
        frame.write(payload.length & 0xFF);
        frame.write(payload, 0, payload.length);
        frame.write(3);
        out.write(frame.toByteArray());
        out.flush();
    }

    @Override
    public void close() {
        closed = true;
        try {
            in.close();
        } catch (IOException e) {
            // closing
        }
        try {
            out.close();
        } catch (IOException e) {
            // closing
        }
    }

    // ---- the app's messages ----

    private void readLoop() {
        while (!closed) {
            try {
                int b = read();
                if (b != 2)
                    continue;
                int type = read();
                int length = (read() << 8) | read();
                byte[] payload = new byte[length];
                for (int i = 0; i < length; i++)
                    payload[i] = (byte) read();
                if (read() != 3)
                    continue;
                Message m = new Message(type, payload);
                synchronized (received) {
                    received.add(m);
                    received.notifyAll();
                }
                answer(m);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads one byte, waiting while a pipe reports its last writer gone. */
    private int read() throws IOException {
        while (!closed) {
            try {
                int b = in.read();
                if (b < 0)
                    throw new IOException("stream closed");
                return b;
            } catch (IOException e) {
                String msg = e.getMessage();
                if (msg == null || !(msg.contains("Pipe broken") || msg.contains("Write end dead")))
                    throw e;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
        throw new IOException("closed");
    }

    private void answer(Message m) throws IOException {
        if (m.type == TYPE_JSON) {
            JsonNode node;
            try {
                node = mapper.readTree(m.text());
            } catch (IOException e) {
                return;
            }
            if ("status".equals(node.path("cmd").asText(""))) {
                ObjectNode status = json("status");
                status.putObject("tbox_status").put("firmware_id", firmwareId);
                pushJson(status);
            }
        } else if (m.type == TYPE_TEXT) {
            String text = m.text();
            if (text.startsWith("print ")) {
                byte[] data = Base64.getMimeDecoder().decode(text.substring(6).trim());
                synchronized (printed) {
                    printed.write(data, 0, data.length);
                }
                write(TYPE_TEXT, "PRINTOK".getBytes(StandardCharsets.ISO_8859_1));
            } else if (text.equals("otastart")) {
                synchronized (firmware) {
                    firmware.reset();
                }
                write(TYPE_TEXT, "OTAOK".getBytes(StandardCharsets.ISO_8859_1));
            } else if (text.equals("otaend")) {
                write(TYPE_TEXT, "OTAOK".getBytes(StandardCharsets.ISO_8859_1));
            }
        } else if (m.type == TYPE_DATA) {
            int zero = 0;
            while (zero < m.payload.length && m.payload[zero] != 0)
                zero++;
            String name = new String(m.payload, 0, zero, StandardCharsets.ISO_8859_1);
            if (name.equals("ota") && zero < m.payload.length) {
                synchronized (firmware) {
                    firmware.write(m.payload, zero + 1, m.payload.length - zero - 1);
                }
                write(TYPE_TEXT, "OTAOK".getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }
}
