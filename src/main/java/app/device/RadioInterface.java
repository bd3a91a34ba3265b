package app.device;

import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import app.device2.LoginType;
import app.reader.protocol.RequestFrame;
import app.reader.protocol.ResponseFrame;
import app.reader.protocol.SettingsFrame;
import app.reader.protocol.TextFrame;
import welvorix.sboxapp.OfferManager;
import welvorix.sboxapp.VsBoxTools;

/**
 * Radio link to the S-Box server over TCP. Host and port come from the preferences "sbox_host" and
 * "sbox_port"; the device logs on with its login key and gets its mobile id in the answer.
 * <p>
 * Frames are the bytes of {@link app.reader.protocol.Frame}: a 14-byte header (payload length,
 * command, subcommand, ...) followed by the payload. Commands: 1 data (the action byte names the
 * field), 2 JSON text, 3 file record (name, 0, md5, 0, contents), 4 log-on (answer: action 0 with
 * the mobile id as text, otherwise the refusal reason), 0xA1 answer to a request with the same
 * subcommand. Raw text frames start with 0xFF instead of a header (see TextFrame).
 */
public class RadioInterface {

    private static final String TAG = "Radio";
    private static final int CMD_DATA = 1;
    private static final int CMD_JSON = 2;
    private static final int CMD_RECORD = 3;
    private static final int CMD_LOGON = 4;
    private static final int CMD_ANSWER = 0xA1;

    private RadioListener listener;
    private volatile Thread worker;
    private volatile Socket socket;
    private OutputStream output;
    private volatile boolean closed = true;
    private volatile boolean connected;
    private String host;
    private String mobileId;
    private int switchOnReason;
    private int connectCount;
    private final AtomicInteger sequence = new AtomicInteger();
    private final ArrayList<RequestFrame> pending = new ArrayList<>();
    /** Held while the radio thread hands something to the listener; close waits for it. */
    private final Object gate = new Object();

    public void setListener(RadioListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the link in the background and keeps it up (retry every 10 s) until close.
     *
     * @param reason switch-on reason reported in the settings frame (1 = reconnect)
     */
    public synchronized void connect(int reason) {
        switchOnReason = reason;
        stopWorker();
        closed = false;
        worker = new Thread(this::run, TAG);
        worker.setDaemon(true);
        worker.start();
    }

    /** Ends the link; nothing of it reaches the listener after this returns. */
    public void close() {
        synchronized (gate) {
            closed = true;
            setConnected(false);
        }
        synchronized (this) {
            stopWorker();
        }
    }

    private void stopWorker() {
        Thread old = worker;
        worker = null;
        closeSocket();
        if (old != null)
            old.interrupt();
    }

    private boolean isRunning() {
        return !closed && worker == Thread.currentThread();
    }

    public boolean isConnected() {
        return connected;
    }

    public String getHost() {
        return host;
    }

    /**
     * @return the mobile id the server gave at log-on, null before
     */
    public String getMobileId() {
        return mobileId;
    }

    public int getSwitchOnReason() {
        return switchOnReason;
    }

    /**
     * @return number of settings frames sent since the link was created
     */
    public int getConnectCount() {
        return connectCount;
    }

    /**
     * @return one status line for the display, at most 20 characters
     */
    public String getStatus() {
        String text = (connected ? "Funk online " : "Funk offline ") + (mobileId == null ? "" : mobileId);
        return text.length() > 20 ? text.substring(0, 20) : text;
    }

    /** Starts a new session: requests of the old session get no answer any more. */
    public void refreshSession() {
        synchronized (pending) {
            pending.clear();
        }
        sequence.set(0);
    }

    public void sendSettings(SettingsFrame frame) {
        send(frame);
        connectCount++;
    }

    public void sendJson(String json) {
        if (json != null)
            sendText(json.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * @param binary true sends the JSON as UTF-8 bytes, false as ISO-8859-1 text
     */
    public void sendNode(ObjectMapper mapper, ObjectNode node, boolean binary) {
        try {
            String json = mapper.writeValueAsString(node);
            sendText(json.getBytes(binary ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1));
        } catch (JsonProcessingException e) {
            Log.e(TAG, "sendNode", e);
        }
    }

    /** Sends a card key; the answer is passed to onCommand with the key as user data. */
    public void sendKey(HexFrame key) {
        RequestFrame frame = dataFrame(0x30, key.getFrame(), true);
        frame.setUserData(key);
        send(frame);
    }

    public void sendKeyCode(int key, String scanCode) {
        byte[] code = scanCode == null ? new byte[0] : scanCode.getBytes(StandardCharsets.ISO_8859_1);
        byte[] payload = new byte[code.length + 1];
        payload[0] = (byte) key;
        System.arraycopy(code, 0, payload, 1, code.length);
        send(dataFrame(0x31, payload, false));
    }

    /**
     * Sends the status with position.
     *
     * @param answer true when the server asked for it
     */
    public void sendStatus(boolean answer) {
        send(dataFrame(0x06, new byte[]{(byte) (answer ? 1 : 0)}, false));
    }

    public void sendFileMd5(String file, String md5) {
        sendJson("{\"cmd\":\"fileMd5\",\"file\":\"" + file + "\",\"md5\":\"" + md5 + "\"}");
    }

    /**
     * @param response 0 accept, 1 reject, 2 timeout, 3 released offer
     */
    public void sendOrderResponse(int response) {
        send(dataFrame(0x32, new byte[]{(byte) response}, false));
    }

    /** Tells the server whether the info page is shown, with the active offers when it is. */
    public void setInfoVisible(boolean visible, OfferManager offers) {
        send(dataFrame(0x33, new byte[]{(byte) (visible ? 1 : 0)}, false));
        if (offers != null)
            sendJson(offers.buildEnterInfoJson(visible, mobileId));
    }

    public void sendMeterState(boolean taxameterOn, boolean stopped) {
        send(dataFrame(0x34, new byte[]{(byte) (taxameterOn ? 1 : 0), (byte) (stopped ? 1 : 0)}, false));
    }

    public void sendTaxameterState(boolean taxameterOn, boolean stopped) {
        send(dataFrame(0x35, new byte[]{(byte) (taxameterOn ? 1 : 0), (byte) (stopped ? 1 : 0)}, false));
    }

    public void sendAlarm() {
        send(dataFrame(0x36, new byte[0], true));
    }

    public void sendDigits(byte[] digits) {
        send(dataFrame(0x37, digits == null ? new byte[0] : digits, false));
    }

    public void sendCardData(ByteGrid card) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] row : card.getGrid())
            out.write(row, 0, row.length);
        appendSource(out, card.getSource());
        send(dataFrame(0x38, out.toByteArray(), false));
    }

    public void sendPaymentState(TerminalState state) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int status = state.getStatus();
        out.write(status >> 24);
        out.write(status >> 16);
        out.write(status >> 8);
        out.write(status);
        byte[] text = state.getText() == null ? new byte[0] : state.getText().getBytes(StandardCharsets.ISO_8859_1);
        out.write(Math.min(text.length, 255));
        out.write(text, 0, Math.min(text.length, 255));
        appendSource(out, state.getSource());
        send(dataFrame(0x39, out.toByteArray(), false));
    }

    public void sendReceiptNumber(KeyMaterial receipt) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] secret = receipt.getSecretBytes();
        out.write(secret, 0, secret.length);
        appendSource(out, receipt.getSource());
        send(dataFrame(0x3A, out.toByteArray(), false));
    }

    /** Answer to a setup read request (field 41). */
    public void sendExtendedInfo(byte[] block) {
        send(dataFrame(41, block, false));
    }

    /** Passes data of the TBox on to the server. */
    public void sendRawData(String data) {
        TextFrame frame = new TextFrame();
        frame.setDisplayText("tbox", data);
        send(frame);
    }

    /**
     * @param code action code, e.g. 129 abort
     */
    public void sendCommand(int code, boolean await) {
        send(dataFrame(code, new byte[0], await));
    }

    private static void appendSource(ByteArrayOutputStream out, HexFrame source) {
        byte[] frame = source == null ? null : source.getFrame();
        if (frame != null)
            out.write(frame, 0, frame.length);
    }

    private RequestFrame dataFrame(int action, byte[] payload, boolean await) {
        RequestFrame frame = new RequestFrame();
        // One status byte, the payload and the 16-byte time and position trailer.
        frame.allocate(1 + payload.length + 16);
        frame.setCommand(CMD_DATA);
        frame.setAction(action);
        frame.setSubCommand((byte) sequence.incrementAndGet());
        frame.setAwaitResponse(await);
        frame.setTimestamp();
        frame.writeBytes(payload, 15);
        frame.initPadding();
        return frame;
    }

    private void sendText(byte[] text) {
        RequestFrame frame = new RequestFrame();
        frame.allocate(text.length);
        frame.setCommand(CMD_JSON);
        frame.writeBytes(text, 14);
        send(frame);
    }

    /**
     * Writes a frame; the listener fills in the status bits first. Frames are dropped while the
     * link is down.
     */
    private void send(RequestFrame frame) {
        if (!frame.isRawFormat()) {
            if (mobileId != null && mobileId.matches("[0-9A-Fa-f]{5}"))
                frame.setSerialNumber(mobileId);
            if (listener != null)
                listener.onResultCode(frame);
            if (frame.isFlagSet()) {
                synchronized (pending) {
                    pending.add(frame);
                }
            }
        }
        write(frame.getBytes());
    }

    private synchronized boolean write(byte[] bytes) {
        if (output == null)
            return false;
        try {
            output.write(bytes);
            output.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write: " + e.getMessage());
            // The socket stays open: the reader still takes what the server sent before it closed.
            output = null;
            return false;
        }
    }

    private synchronized void closeSocket() {
        output = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
            socket = null;
        }
    }

    /** Connection loop: connect, log on, read frames; waits 10 s after each loss. */
    private void run() {
        while (isRunning()) {
            SharedPreferences prefs = VsBoxTools.getSharedPreferences();
            String key = prefs == null ? null : prefs.getString(LoginType.ID.getKey(), null);
            host = prefs == null ? null : prefs.getString("sbox_host", null);
            int port = prefs == null ? 0 : parsePort(prefs.getString("sbox_port", null));
            if (host == null || host.isEmpty() || port <= 0) {
                Log.e(TAG, "no server set (sbox_host / sbox_port)");
                return;
            }
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), 20000);
                synchronized (this) {
                    if (!isRunning())
                        return;
                    socket = s;
                    output = s.getOutputStream();
                }
                byte[] login = ((key == null ? "" : key) + "," + VsBoxTools.getDeviceId()).getBytes(StandardCharsets.ISO_8859_1);
                RequestFrame frame = new RequestFrame();
                frame.allocate(login.length);
                frame.setCommand(CMD_LOGON);
                frame.writeBytes(login, 14);
                write(frame.getBytes());
                readLoop(new DataInputStream(s.getInputStream()));
            } catch (IOException e) {
                Log.w(TAG, "link: " + e.getMessage());
            } finally {
                // A newer worker owns the link once connect was called again.
                if (worker == Thread.currentThread() || worker == null) {
                    closeSocket();
                    setConnected(false);
                }
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static int parsePort(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void readLoop(DataInputStream in) throws IOException {
        while (isRunning()) {
            int first = in.readUnsignedByte();
            if (first == 0xFF) {
                // Raw text frame: 0xFF, type, length, text
                in.readUnsignedByte();
                byte[] text = new byte[in.readUnsignedByte()];
                in.readFully(text);
                synchronized (gate) {
                    if (isRunning() && listener != null)
                        listener.onMessage(new String(text, StandardCharsets.ISO_8859_1));
                }
                continue;
            }
            int length = first * 256 + in.readUnsignedByte();
            byte[] data = new byte[length + 14];
            data[0] = (byte) first;
            data[1] = (byte) length;
            in.readFully(data, 2, data.length - 2);
            ResponseFrame frame = new ResponseFrame();
            frame.setData(data);
            synchronized (gate) {
                if (isRunning())
                    dispatch(frame);
            }
        }
    }

    private void dispatch(ResponseFrame frame) {
        RadioListener l = listener;
        switch (frame.getCommand()) {
            case CMD_LOGON:
                if (frame.getAction() == 0) {
                    mobileId = frame.readString(15).trim();
                    setConnected(true);
                } else if (l != null) {
                    // Refused: 1 log-on failed, 2 another device took over, 3 key not activated.
                    closed = true;
                    l.onProgress(frame.getAction());
                }
                break;
            case CMD_ANSWER:
                RequestFrame request = null;
                synchronized (pending) {
                    for (Iterator<RequestFrame> it = pending.iterator(); it.hasNext(); ) {
                        RequestFrame candidate = it.next();
                        if (candidate.matchResponse(frame)) {
                            it.remove();
                            request = candidate;
                            break;
                        }
                    }
                }
                if (request != null && l != null)
                    l.onCommand(request);
                break;
            case CMD_JSON:
                if (l != null)
                    l.onMessage(frame.readString(14));
                break;
            case CMD_RECORD:
                byte[] data = frame.getData();
                int nameEnd = indexOf(data, 14);
                int md5End = indexOf(data, nameEnd + 1);
                if (md5End < 0 || nameEnd < 0)
                    break;
                String name = new String(data, 14, nameEnd - 14, StandardCharsets.ISO_8859_1);
                String md5 = new String(data, nameEnd + 1, md5End - nameEnd - 1, StandardCharsets.ISO_8859_1);
                byte[] record = new byte[data.length - md5End - 1];
                System.arraycopy(data, md5End + 1, record, 0, record.length);
                if (l != null)
                    l.onRecord(name, record, md5);
                break;
            default:
                if (l != null)
                    l.onResult(frame);
                break;
        }
    }

    private static int indexOf(byte[] data, int from) {
        for (int i = from; i >= 0 && i < data.length; i++)
            if (data[i] == 0)
                return i;
        return -1;
    }

    private void setConnected(boolean on) {
        synchronized (gate) {
            if (connected == on)
                return;
            connected = on;
            if (listener != null)
                listener.onFlag(on);
        }
    }
}
