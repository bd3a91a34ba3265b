/*
 * Callbacks from the terminal protocol: display events, key, text and list input, raw bytes to
 * send and message state responses.
 */
package app.device;

import display.MessageState;

import java.util.ArrayList;

public interface TerminalListener {
    void onOpen();

    void onPair(String vin, String licenceArea);

    void onFlag(boolean show);

    void onPosition(int row, int column);

    void onValue(int pos, Object value);

    void onKey(int keyCode);

    void onClose();

    void onToggle(boolean first);

    void onCommand(String cmd);

    void onList(ArrayList list);

    void onText(String key);

    void onStart();

    void sendBytes(byte[] bytes);

    void onResponse(MessageState response);

}
