/*
 * Kinds of display message, each with a short label that Message2.getTypeName returns.
 * PREVIOUS_MODE is a signal for DisplayController.setMode and is never stored as a mode.
 */
package display;

public enum MessageType {
    AUFTRAG_TEXT("Auftrag"),
    INFO3TEXT("Info"),
    FREE_OFFER("Angebot"),
    AUFTRAG_TEXT_COVERED("Cover"),
    AUFTRAG_TEXT_FIRST_LINES("Header"),
    PREVIOUS_MODE("Previous"),
    TEMP_TEXT("Meldung"),
    TEXT_EINBUCHSTATUS("Status");

    private final String text;

    MessageType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
