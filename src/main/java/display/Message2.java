/*
 * Holds one display message: its kind, text, optional position and creation time. The getters give
 * fallbacks instead of null for kind name and text, so display code can print a message that was
 * never fully filled in.
 */
package display;

import app.device2.Position;

import java.util.Date;

public class Message2 {

    private MessageType type;
    private String text;
    private Position location;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;

    public MessageType getType() {
        return type;
    }

    public String getTypeName() {
        if (type != null) {
            return type.getText();
        }
        return "???";
    }

    public String getText() {
        if (text == null) {
            return "";
        }
        return this.text;
    }

    public Position getLocation() {
        return this.location;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setLocation(double lata, double longa, Date date) {
        // Each call replaces the previous position with a new Position object.
        location = new Position();
        location.setPosition(lata, longa, date);
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
