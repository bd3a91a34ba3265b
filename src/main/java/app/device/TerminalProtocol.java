/*
 * Turns display state and events into terminal frames and listener callbacks. Every frame is byte
 * 2, a command byte, hex or text payload and byte 3, handed to listener.sendBytes; the notify
 * methods forward straight to the listener when one is set. updateLines sends dirty lines of a
 * four-line Screen and the input selection only when it changed, keeping the last sent selection
 * in hasSelection, selectedSlot and selectedLevel. outputs keeps the output bit mask between
 * setOutputBit calls. Without a listener, frames are built and dropped but state is still updated.
 */
package app.device;

import app.display.Screen;
import app.display.ScreenLine;

import display.Message2;
import display.MessageState;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TerminalProtocol {

    private TerminalListener listener;
    private int outputs;
    private boolean hasSelection;
    private int selectedSlot;
    private int selectedLevel;

    void notifyStart() {
        if (listener != null)
            listener.onStart();
    }


    void setListener(TerminalListener listener) {
        this.listener = listener;
    }


    void notifyPair(String vin, String licenceArea) {
        if (listener != null)
            listener.onPair(vin, licenceArea);
    }

    void notifyClose() {
        if (listener != null)
            listener.onClose();
    }

    /**
     * Sends fixed frames when a listener is set.
     */
    void sendMode(boolean defines) {
        byte[] data;
        if (defines)
            data = new byte[]{2, (byte) 0x85, 'F', 'F', 'F', 'F', '0', '1', 'F', '4', '0', '1', 'F', '4', 3};
        else
            data = new byte[]{2, (byte) 0x80, '0', '0', '0', '0', 3};
        if (listener != null)
            listener.sendBytes(data);

    }

    void notifyToggle(boolean first) {
        if (listener != null)
            listener.onToggle(first);
    }

    void notifyKey(int hexCode) {
        if (listener != null)
            listener.onKey(hexCode);
    }

    void notifyOpen() {
        if (listener != null)
            listener.onOpen();
    }

    void notifyList(ArrayList list) {
        if (listener != null && list != null)
            listener.onList(list);
    }

    void notifyText(String key) {
        if (listener != null)
            listener.onText(key);
    }


    /**
     * The mask persists between calls, e.g. outputs 0x01 plus setOutputBit(0x04, true) gives 0x05
     * and the frame 2, 0x82, '0', '5', 3.
     */
    void setOutputBit(int mask, boolean enable) {
        if (enable)
            outputs |= mask;
        else
            outputs &= ~mask;
        StringBuilder builder = new StringBuilder(5);
        builder.append((char) 2);
        builder.append((char) 0x82);
        // Only the low eight bits go out, as two lowercase hex digits.
        builder.append(String.format("%02x", outputs & 255));
        builder.append((char) 3);
        if (listener != null) {
            try {
                byte[] data = builder.toString().getBytes("ISO-8859-1");
                listener.sendBytes(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    void notifyCommand(String cmd) {
        if(listener != null)
            listener.onCommand(cmd);
    }

    void notifyPosition(int row, int column) {
        if (listener != null)
            listener.onPosition(row, column);
    }

    void notifyValue(int pos, Object value) {
        if (listener != null)
            listener.onValue(pos, value);
    }

    /**
     * Needs at least four lines; each dirty flag is cleared before sending, so a change is sent
     * once, even without a listener. If several lines have active input, the last one wins.
     */
    void updateLines(Screen mScreen) {
        boolean selected = false;
        int slot = -1;
        int level = -1;
        for (int i = 0; i < 4; i++) {
            ScreenLine line = mScreen.lines[i];
            if (line.isDirty()) {
                line.setDirty(false);
                sendLine(i, line.getText());
            }
            if (line.isInputActive()) {
                level = line.getEndIndex();
                slot = i;
                selected = true;
            }
        }
        // Non-short-circuit | still compares all three values; any difference triggers one
        // selection frame.
        if (selected != hasSelection |
                slot != selectedSlot |
                level != selectedLevel) {
            hasSelection = selected;
            selectedSlot = slot;
            selectedLevel = level;
            sendSelection();
        }
    }

    /**
     * Positions are sent 1-based, and "0000" means no selection. For example, slot 2 and end index
     * 5 give "0306".
     */
    private void sendSelection() {
        int slot = 0, level = 0;
        if (hasSelection) {
            level = selectedLevel + 1;
            slot = selectedSlot + 1;
        }
        StringBuilder builder = new StringBuilder(7);
        builder.append((char) 2);
        builder.append((char) 0x84);
        // Slot and level are sent as two uppercase hex digits each.
        builder.append(String.format("%02X", slot));
        builder.append(String.format("%02X", level));
        builder.append((char) 3);
        if (listener != null) {
            try {
                byte[] data = builder.toString().getBytes("ISO-8859-1");
                listener.sendBytes(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendLine(int slot, String line) {
        StringBuilder builder = new StringBuilder(23);
        builder.append((char) 2);
        // Slots 0 to 3 map to command bytes '1' to '4'.
        builder.append((char) (0x31 + slot));
        builder.append(line);
        builder.append((char) 3);
        // Longer frames are only logged; they are still sent.
        if (builder.length() > 23)
            Log.d("Terminal", String.format("sendLine: %d %s#", builder.length(), line));
        if (listener != null) {
            try {
                // ISO-8859-1 keeps characters up to 0xFF as single bytes; others are replaced by
                // '?'.
                byte[] data = builder.toString().getBytes("ISO-8859-1");
                listener.sendBytes(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends four empty lines.
     */
    void clearDisplay() {
        // Screen dirty flags are not touched, so updateLines resends a line only once it is marked
        // dirty.
        for (int i = 0; i < 4; i++)
            sendLine(i, "");
    }

    void notifyFlag(boolean flag) {
        if (listener != null)
            listener.onFlag(flag);
    }

    /**
     * Synchronized so concurrent callers deliver responses one at a time; the state object is
     * built even without a listener.
     */
    public synchronized void sendResponse(Message2 message, boolean enabled, int lines, String text, boolean visible, boolean active) {
        MessageState response = new MessageState();
        response.setMessage(message);
        response.setEnabled(enabled);
        response.setText(text);
        response.setLineCount(lines);
        response.setVisible(visible);
        response.setActive(active);

        if (listener != null)
            listener.onResponse(response);
    }

}
