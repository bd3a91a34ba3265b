package app.device;

/**
 * Callbacks for driver card events. Status changes report both the old and the new status.
 */
public interface DriverCardListener {
    void onLoggedOn(boolean loggedOn);

    void onCardNumber(String cardNo);

    void onMessage(String event);

    void onTagRead(String tag);

    void onStatusChanged(TboxClient.CardStatus oldStatus, TboxClient.CardStatus newStatus);

    void onSwitch(boolean value);

    void onInfo(String signature, String info);

    void onReset();

    void onFastTrack(boolean cmd);
}
