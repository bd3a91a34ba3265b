/*
 * Forwards key presses and sets up keyboard reporting. execute() sends one option frame. The first
 * solicited keyboard-status reply completes the command through the CommandListener. Every
 * finished unsolicited key press is mapped to an AccessoryKeyEvent for the KeyEventListener.
 * Errors go to the CommandListener, and the handler is non-blocking.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseKeyboardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

public final class KeyboardStatusHandler extends MiuraResponseHandler {
    private final KeyEventListener keyEventListener;
    /**
     * Set on the first solicited reply before its result is checked, so even a failed reply stops
     * later ones from being handled.
     */
    private boolean reported = false;

    @Override
    public final void abortTransaction() {
    }

    @Override
    public final void fail(DefaultMposError mposError) {
        CommandListener commandListener = this.listener;
        if (commandListener != null) {
            commandListener.onError(this, mposError);
        }
    }

    @Override
    public final void execute() {
        // The reply and later key presses both arrive through onResponse.
        IsoBlockFrame frame = new SetOptionCommand(true).toPacket();
        this.accessory.sendData(frame.serialize());
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseKeyboardStatus.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public final void onResponse(MiuraResponse miuraResponse) {
        if (miuraResponse instanceof MiuraUnsolicitedKeyPressed) {
            MiuraUnsolicitedKeyPressed pressed = (MiuraUnsolicitedKeyPressed) miuraResponse;
            // An unfinished key press is dropped without reaching the listener and without raising
            // an error.
            if (!MiuraResponseHandler.isFinished(miuraResponse)) {
                pressed.serialize();
                return;
            }
            // Key codes: -126 back, 13 OK, 27 cancel, 0 numeric; -1 and others stay UNKNOWN
            AccessoryKeyEvent accessoryKeyEvent = AccessoryKeyEvent.UNKNOWN;
            byte keyCode = pressed.getKeyCode();
            // For example, key code 27 gives CANCEL, while 65 passes every test and stays UNKNOWN.
            if (keyCode != -126) {
                if (keyCode != 13) {
                    if (keyCode != 27) {
                        if (keyCode != -1) {
                            if (keyCode != 0) {
                                pressed.getKeyCode();
                            } else {
                                accessoryKeyEvent = AccessoryKeyEvent.NUMERIC;
                            }
                        }
                    } else {
                        accessoryKeyEvent = AccessoryKeyEvent.CANCEL;
                    }
                } else {
                    accessoryKeyEvent = AccessoryKeyEvent.OK;
                }
            } else {
                accessoryKeyEvent = AccessoryKeyEvent.BACK;
            }
            // Key presses are forwarded every time; the reported flag below does not apply to
            // them.
            KeyEventListener keyEventListener = this.keyEventListener;
            if (keyEventListener != null) {
                keyEventListener.update(this, accessoryKeyEvent);
            }
            return;
        }
        if (this.reported) {
            return;
        }
        if (miuraResponse instanceof MiuraResponseKeyboardStatus) {
            this.reported = true;
            // An unfinished reply becomes an accessory error instead of success.
            if (!MiuraResponseHandler.isFinished(miuraResponse)) {
                this.failWithAccessoryError();
                return;
            }
            CommandListener commandListener = this.listener;
            if (commandListener != null) {
                commandListener.onSuccess(this);
            }
        }
    }

    public KeyboardStatusHandler(MiuraPaymentAccessory miuraPaymentAccessory, CommandListener commandListener, KeyEventListener keyEventListener) {
        super(miuraPaymentAccessory, commandListener);
        this.keyEventListener = keyEventListener;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }
}
