/*
 * Holds per-message display state: the message, its text, a line count and three flags. Fields
 * start as null, 0 and false. The two object getters fill in defaults on first read and store
 * them, so repeated calls return the same instance.
 */
package display;

public class MessageState {

    private Message2 message;
    private int lineCount;
    private String text;
    private boolean visible;
    private boolean active;
    private boolean enabled;

    public Message2 getMessage() {
        if (this.message == null) {
            // The default is an empty AUFTRAG_TEXT message stamped with the time of this first
            // read, not the time this object was created.
            this.message = new Message2();
            this.message.setText("");
            this.message.setType(MessageType.AUFTRAG_TEXT);
            this.message.setTimestamp(System.currentTimeMillis());
        }
        return this.message;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public String getText() {
        if (this.text == null) {
            // Storing the empty string means later reads return the same value without checking
            // again.
            this.text = "";
        }
        return this.text;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setMessage(Message2 message) {
        this.message = message;
    }

    public void setVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setText(String text) {
        this.text = text;
    }
}
