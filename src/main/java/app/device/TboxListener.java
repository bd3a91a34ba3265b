package app.device;

/**
 * Callbacks for events of the Bluetooth TBox (taximeter, card reader, printer). Status changes
 * report both the old and the new status.
 */
public interface TboxListener {
    void onLoggedOn(boolean loggedOn);

    void onCardNumber(String cardNo);

    void onMessage(String event);

    void onMcrData(String data);

    void onStatusChanged(TboxClient.CardStatus oldStatus, TboxClient.CardStatus newStatus);

    void onSwitch(boolean value);

    void onPttChanged(boolean active);

    void onAlarm();

    void onOtaProgress(String category, String message);

    void onRawData(String data);

    void onPrinterPressKeyToContinue(int state);

    void cancelWait();
}
