package app.reader.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TextFrame extends RequestFrame {

    /**
     * No allocate call: data stays null until setDisplayText builds it, and the raw flag makes
     * setStatusAndLocation skip this frame.
     */
    public TextFrame() {
        setRawFormat(true);
    }

    /**
     * Setzt den Anzeigetext: 0xFF, 0x01, Länge, danach beide Texte durch Komma getrennt (ISO-8859-1).
     * @param text1 erster Text
     * @param text2 zweiter Text, null wird als leer behandelt
     */
    public void setDisplayText(String text1, String text2) {
        String text = text1 + "," + (text2 == null ? "" : text2);

        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write((byte)0xFF);
        msg.write((byte)0x01);
        // The char count is cast to a byte, so a text over 255 chars wraps; "A,B" gives 3.
        msg.write((byte)text.length());
        try {
            msg.write(text.getBytes("ISO-8859-1"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        data = msg.toByteArray();
    }

}
