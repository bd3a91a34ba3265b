/*
 * Emulates a terminal's four-line, 20-column display, five LEDs, cursor and beeper, driven by
 * framed commands from a serial link. receive feeds bytes to a state machine that collects frames
 * of STX, command byte, payload and ETX into recBuffer, and dispatchCommand applies each one by
 * writing lines, moving the cursor, setting LEDs or driving the beeper. Visible changes call
 * requestRedraw, which posts one message to the service handler until the UI fetches a snapshot
 * with getState. attach connects the service and initialises the beeper; until then redraw
 * requests are dropped, and shutdown releases the beeper.
 */
package welvorix.sboxapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.device2.ReceiptBuffer;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;

// Serial protocol definitions

public class TerminalProtocol
{
    private BeepPlayer beeper;
    private TerminalService service;
    /**
     * Four 20-character buffers; their length fixes the width writeLine truncates and pads to.
     */
    private final StringBuffer[] lines = new StringBuffer[4];
    /**
     * Starts as nulls, so the first setLed for each index always stores a value and redraws.
     */
    private final Boolean[] leds = new Boolean[5];
    private final HashMap keyNames = new HashMap();
    /**
     * Button view ids mapped to integer codes; getKeyCode turns a missing or zero code into -1.
     */
    private final HashMap keyCodes = new HashMap();
    private int cursorX, cursorY;
    /**
     * dirty is set while a redraw message is pending and cleared by getState; active is changed
     * only through setActive.
     */
    private boolean cursorOn, active, dirty;
    private String title;
    private Timer timer;

    private static final int STATE_IDLE = 0;
    private static final int STATE_START_RECEIVED = 1;
    private static final int STATE_COMMAND_RECEIVED = 2;
    private static final int STATE_RECEIVING_EMBEDDED = 3;
    /**
     * Persists across receive calls, so a frame may arrive split over several byte arrays.
     */
    private int parseState = STATE_IDLE;
    private final byte[] recBuffer = new byte[0x200];
    /**
     * Payload bytes of the current frame; the parser never lets it exceed 0x200.
     */
    private int recLength;
    private int command;

    private static final int STX = 0x02;
    private static final int ETX = 0x03;

    private static final int CMD_GPS = 0x30;
    private static final int CMD_PRINT_LINE0 = 0x31;
    private static final int CMD_PRINT_LINE1 = 0x32;
    private static final int CMD_PRINT_LINE2 = 0x33;
    private static final int CMD_PRINT_LINE3 = 0x34;
    private static final int CMD_SIGNAL = 0x80;
    private static final int CMD_CONTRAST = 0x81;
    private static final int CMD_LEDS = 0x82;
    private static final int CMD_STATUS_REQUEST = 0x83;
    private static final int CMD_CURSOR = 0x84;
    private static final int CMD_BEEP = 0x85;
    private static final int CMD_KEY_REPEAT = 0x86;
    private static final int CMD_DISABLE_POWER_OFF = 0x87;
    private static final int CMD_POWER_OFF = 0x88;
    /**
     * Beyond the 0..0xff range a received command byte can take, so only the parser sets it, for
     * embedded data.
     */
    private static final int CMD_EMBEDDED = 0x100;

    private boolean debugLog = false;

    public TerminalProtocol()
    {
        lines[0] = new StringBuffer("                    ");
        lines[1] = new StringBuffer("                    ");
        lines[2] = new StringBuffer("                    ");
        lines[3] = new StringBuffer("                    ");
        // Written with autopad, so each line is filled to all 20 characters.
        writeLine(0, 0, "***** VSBoxAPP *****", true);
        writeLine(1, 0, "                    ", true);
        writeLine(2, 0, "ON Taste aktiviert", true);
        writeLine(3, 0, "die S-Box", true);

        keyNames.put(R.id.key_0, "0");
        keyNames.put(R.id.key_1, "1");
        keyNames.put(R.id.key_2, "2");
        keyNames.put(R.id.key_3, "3");
        keyNames.put(R.id.key_4, "4");
        keyNames.put(R.id.key_5, "5");
        keyNames.put(R.id.key_6, "6");
        keyNames.put(R.id.key_7, "7");
        keyNames.put(R.id.key_8, "8");
        keyNames.put(R.id.key_9, "9");
        keyNames.put(R.id.key_down, "dn");
        keyNames.put(R.id.key_f, "F");
        keyNames.put(R.id.key_f1, "F1");
        keyNames.put(R.id.key_f2, "F2");
        keyNames.put(R.id.key_f3, "F3");
        keyNames.put(R.id.key_f4, "F4");
        keyNames.put(R.id.key_f5, "F5");
        keyNames.put(R.id.key_on, "ON");
        keyNames.put(R.id.key_page, "PG");
        keyNames.put(R.id.key_up, "up");

        // Codes sent to the terminal for each key
        keyCodes.put(R.id.zeroButton, 48);
        keyCodes.put(R.id.oneButton, 49);
        keyCodes.put(R.id.twoButton, 50);
        keyCodes.put(R.id.threeButton, 51);
        keyCodes.put(R.id.fourButton, 52);
        keyCodes.put(R.id.fiveButton, 53);
        keyCodes.put(R.id.sixButton, 54);
        keyCodes.put(R.id.sevenButton, 55);
        keyCodes.put(R.id.eightButton, 56);
        keyCodes.put(R.id.nineButton, 57);
        keyCodes.put(R.id.posButton, 36);
        keyCodes.put(R.id.pin, 33);
        keyCodes.put(R.id.pause, 241);
        keyCodes.put(R.id.backquote, 242);
        keyCodes.put(R.id.escape, 243);
        keyCodes.put(R.id.tab, 244);
        keyCodes.put(R.id.equal, 245);
        keyCodes.put(R.id.backside, 34);
        keyCodes.put(R.id.plusButton, 35);

        beeper = new BeepPlayer();
    }

    /**
     * ISO-8859-1 maps each payload byte to one char of the same value, so the string length equals
     * the byte count; the catch returns null.
     */
    private String readBuffer()
    {
        int len = recLength;
        if (len > 0x200) len = 0x200;
        byte[] data = Arrays.copyOfRange(recBuffer, 0, len);
        try {
            return new String(data, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a GPS frame: hex source, destination and length fields, then the hex encoded
    // data and a checksum
    private String parseGps()
    {
        // Bytes 3..14 are three 4-digit hex fields, 15..18 four more hex digits counted only in
        // the checksum, data starts at 19 with two hex digits per char, then a 4-digit checksum;
        // with len 2 the data fills 19..22 and the checksum 23..26. The computed sum of the eight
        // header pairs plus the data chars is reported beside the received checksum, not compared.
        // Any parse or index failure yields an empty string.
        try {
            int srcId = Integer.parseInt(new String(Arrays.copyOfRange(recBuffer, 3, 7)), 16);
            int dstId = Integer.parseInt(new String(Arrays.copyOfRange(recBuffer, 7, 11)), 16);
            int len = Integer.parseInt(new String(Arrays.copyOfRange(recBuffer, 11, 15)), 16);
            int sOff = 19 + len * 2;  // checksum follows the data field
            int checksum = Integer.parseInt(new String(Arrays.copyOfRange(recBuffer, sOff, sOff + 4)), 16);
            char[] result = new char[len];
            int csum = 0;
            int i, ofs = 3;
            while (ofs < 19) {
                csum += Integer.parseInt(new String(Arrays.copyOfRange(recBuffer, ofs, ofs + 2)), 16);
                ofs += 2;
            }
            for (i = 0; i < len; i++) {
                result[i] = (char)Integer.parseInt(new String(Arrays.copyOfRange(recBuffer, 19 + i * 2, 21 + i * 2)), 16);
                csum += result[i];
            }
            return "chk:" + csum + "#" + checksum + " src:" + srcId + " dst:" + dstId + " siz:" + len + " data:" + new String(result);
        } catch (Exception e) {
            Log.d("T80", e.getMessage());
            return "";
        }
    }

    /**
     * Hex payloads go through parseInt or parseLong, which throw NumberFormatException on text
     * that is not hex; that propagates through parseByte to the caller of receive.
     */
    private void dispatchCommand()
    {
        switch (command) {
        case CMD_CONTRAST:
            String s = readBuffer();
            Log.d("T80", "REC: Kontrast " + s);
            break;
        case CMD_SIGNAL:
            s = readBuffer();
            if (s == null) break;
            // A payload of "0" stops the beep; any positive value is passed on as the duration.
            int signal = Integer.parseInt(s, 16);
            beeper.setBeeper(signal);
            Log.d("T80", "REC: Signal " + signal);
            break;
        case CMD_POWER_OFF:
            Log.d("T80", "REC: Terminal ausschalten" + readBuffer());
            break;
        case CMD_DISABLE_POWER_OFF:
            Log.d("T80", "REC: Ausschaltblockierung " + readBuffer());
            break;
        case CMD_CURSOR:
            // column, row in hex
            s = readBuffer();
            if (s == null) break;
            // Low byte is column plus one, next byte row plus one: "0305" gives column 4, row 2,
            // while a zero in either byte gives -1 and turns the cursor off.
            int pos = Integer.parseInt(s, 16);
            int col = (pos & 0xFF) - 1;
            int row = ((pos & 0xFF00) >> 8) - 1;
            boolean active = col >= 0 && row >= 0;
            setCursor(active, col, row);
            Log.d("T80", "REC: Cursor " + active + " " + col + " " + row);
            break;
        case CMD_STATUS_REQUEST:
            Log.d("T80", "REC: Statusabfrage");
            break;
        case CMD_LEDS:
            s = readBuffer();
            if (s == null) break;
            int leds = Integer.parseInt(s, 16);
            // Bit i drives LED id from the switch: bit 0 maps to 4, 1 to 0, 2 to 1, 3 to 3, 4 to
            // 2. "03" turns LEDs 4 and 0 on and the other three off.
            for(int i = 0; i < this.leds.length; i++) {
                boolean on = (leds & (1 << i)) != 0;
                int id = 0;
                switch(i) {
                case 0:
                    id = 4;
                    break;
                case 1:
                    id = 0;
                    break;
                case 2:
                    id = 1;
                    break;
                case 3:
                    id = 3;
                    break;
                case 4:
                    id = 2;
                    break;
                }
                setLed(id, on);
            }
            logDebug("T80", "REC: Led " + s);
            break;
        case CMD_BEEP:
            s = readBuffer();
            if (s == null) break;
            // The duration is bits 32..47: "000003E800000000" gives 0x3E8, a duration of 1000.
            long val = Long.parseLong(s, 16);
            int duration = (int)((val >> 32) & 0xffff);
            beeper.setBeeper(duration);
            Log.d("T80", "REC: Beep " + duration);
            break;
        case CMD_KEY_REPEAT:
            Log.d("T80", "REC: KeyRepeat " + readBuffer());
            break;
        case CMD_GPS:
            Log.d("T80", "REC: Gps " + parseGps());
            break;
        case CMD_PRINT_LINE0:
        case CMD_PRINT_LINE1:
        case CMD_PRINT_LINE2:
        case CMD_PRINT_LINE3:
            int line = command - CMD_PRINT_LINE0;
            s = readBuffer();
            if (s == null) break;
            writeLine(line, 0, s, true);
            break;
        case CMD_EMBEDDED:
            // Embedded data is only logged; the empty-string check keeps charAt from throwing.
            s = readBuffer();
            Log.d("T80", "REC: Embedded: " + s);
            if (s == null) break; // should not occur anyway
            if (s.length() == 0) break;
            s.charAt(0);
            break;
        default:
            Log.d("T80", "REC: unknown parameter " + command);
            break;
        }
    }

    private void logDebug(String tag, String msg)
    {
        if (debugLog) Log.v(tag, msg);
    }

    private void parseByte(byte b)
    {
        // Per byte: IDLE waits for STX, the next byte is the command, then payload bytes collect
        // until ETX dispatches the frame.
        switch (parseState) {
        case STATE_IDLE:
            if (b == STX) {
                parseState = STATE_START_RECEIVED;
                recLength = 0;
            } else {
                logDebug("T80", "Invalid start: 0x" + Integer.toHexString(((int)b) & 0xff));
            }
            break;
        case STATE_START_RECEIVED:
            command = ((int)b) & 0xff;
            parseState = STATE_COMMAND_RECEIVED;
            break;
        case STATE_COMMAND_RECEIVED:
            if (b == ETX) {
                // Any non-empty payload, or any other command, dispatches at ETX; only the
                // three-byte frame STX, 0x31, ETX switches to embedded data.
                if (recLength != 0 || command != CMD_PRINT_LINE0) {
                    parseState = STATE_IDLE;
                    dispatchCommand();
                } else {
                    // An empty line 0 frame is followed by embedded data
                    parseState = STATE_RECEIVING_EMBEDDED;
                }
            } else {
                // On overflow the frame is dropped; later bytes of it are logged as invalid starts
                // until one equals STX.
                if (recLength < 0x200) {
                    recBuffer[recLength] = b;
                    recLength++;
                } else {
                    Log.d("T80", "T80: RecBuffer overflow");
                    parseState = STATE_IDLE;
                }
            }
            break;
        case STATE_RECEIVING_EMBEDDED:
            // An STX abandons the embedded data and begins a new frame.
            if (b == STX) {
                parseState = STATE_START_RECEIVED;
                recLength = 0;
            } else if (b == ETX) {
                command = CMD_EMBEDDED;
                dispatchCommand();
                parseState = STATE_IDLE;
            } else {
                if (recLength < 0x200) {
                    recBuffer[recLength] = b;
                    recLength++;
                } else {
                    Log.d("T80", "T80: RecBuffer overflow while receiving embedded data");
                    parseState = STATE_IDLE;
                }
            }
        default:
            break;
        }
    }

    /**
     * Coalesces redraws: only the first change after a getState posts message 1, and later ones
     * find dirty set. With no service or handler nothing is posted and dirty stays clear.
     */
    private void requestRedraw()
    {
        if (service == null) return;
        Handler h = service.getHandler();
        if (h == null) return;
        if (dirty) return;  // Already sent
        dirty = true;
        h.sendEmptyMessage(1);
    }

    /**
     * Afterwards getBeeper returns null and playKeyClick does nothing.
     */
    public void shutdown()
    {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (beeper != null) {
            beeper.release();
            beeper = null;
        }
    }

    public String getTitle()
    {
        return title;
    }

    public BeepPlayer getBeeper()
    {
        return beeper;
    }

    /**
     * Returns a snapshot for the UI. Clearing dirty before the copy lets the next change, even one
     * made during the copy, post a new redraw. The LED array is cloned so later setLed calls leave
     * the snapshot unchanged.
     */
    public ReceiptBuffer getState()
    {
        dirty = false;
        ReceiptBuffer result = new ReceiptBuffer();
        result.lines[0] = lines[0].toString();
        result.lines[1] = lines[1].toString();
        result.lines[2] = lines[2].toString();
        result.lines[3] = lines[3].toString();
        result.lineCount = cursorY;
        result.bottomMargin = cursorX;
        result.active = cursorOn;
        result.flags = leds.clone();
        result.flipped = active;

        return result;
    }

    /**
     * zeroButton gives 48; an id not in the map gives -1.
     */
    public int getKeyCode(int id)
    {
        Integer code = (Integer)keyCodes.get(id);
        if (code == null || code == 0) return -1;
        else return code;
    }

    public void playKeyClick()
    {
        if (beeper != null) beeper.playClick();
    }

    /**
     * Parses on this object's lock, so only one caller at a time advances the shared parse state
     * and buffer.
     */
    public synchronized void receive(byte[] data)
    {
        for (byte b : data) parseByte(b);
    }

    /**
     * Acts only on a real change. Deactivating cancels the timer and turns all five LEDs off;
     * activating creates the timer if none exists; both request a redraw.
     */
    public void setActive(boolean active)
    {
        if (active != this.active) {
            this.active = active;
            if (!active) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Reset LEDs
                setLed(4, false);
                setLed(3, false);
                setLed(1, false);
                setLed(0, false);
                setLed(2, false);
            } else {
                if (timer == null) timer = new Timer();
            }
            requestRedraw();
        }
    }

    /**
     * Clearing dirty lets the following requestRedraw post even if a flag was left set before;
     * beeper.init loads the sounds.
     */
    public void attach(TerminalService service, Context c)
    {
        this.service = service;
        this.dirty = false;
        beeper.init(service, c);
        requestRedraw();
    }

    /**
     * Text longer than the room after offset is cut: offset 15 with "abcdefgh" writes "abcde".
     * With autopad, "ON Taste aktiviert" at offset 0 is padded to 20 characters; without it only
     * the text's own span is replaced.
     */
    public void writeLine(int pos, int offset, String text, Boolean autopad)
    {
        int bufLen = lines[pos].length() - offset;
        if (text.length() > bufLen) text = text.substring(0, bufLen);
        int end = offset + text.length();
        if (autopad && end < lines[pos].length()) {
            text = String.format("%-" + (lines[pos].length() - offset) + "s", text);
            end = lines[pos].length();
        }
        lines[pos].replace(offset, end, text);
        requestRedraw();
    }

    /**
     * Only these two keys reload the beeper; any other key is ignored.
     */
    public void onPreferenceChanged(String key)
    {
        if ("audio_stream_type".equals(key) || "audio_volume_max_percent".equals(key)) {
            beeper.reloadSettings();
        }
    }

    /**
     * Values are stored as given; CMD_CURSOR passes -1 for an inactive cursor.
     */
    public void setCursor(Boolean active, int col, int row)
    {
        cursorX = col;
        cursorY = row;
        cursorOn = active;
        requestRedraw();
    }

    /**
     * The title is always stored; message 8 is posted only with a service and handler attached
     * and, unlike redraws, is not coalesced.
     */
    public void setTitle(String title)
    {
        this.title = title;

        if (service == null) return;
        Handler handler = service.getHandler();
        if (handler == null) return;
        Message m = handler.obtainMessage(8, 0, 0);
        m.sendToTarget();
    }

    /**
     * Boolean is compared by reference; autoboxed arguments are the shared TRUE and FALSE
     * constants, so an unchanged value skips the redraw. number must lie in 0..4.
     */
    public void setLed(int number, Boolean state)
    {
        if (leds[number] != state) {
            leds[number] = state;
            requestRedraw();
        }
    }
}
