/*
 * Turns a key press on the accessory into an InteractionResult for an InteractionResultListener.
 * execute sends nothing, so the handler only waits for an unsolicited MiuraUnsolicitedKeyPressed.
 * Key code 13 maps to YES and key code 27 to CANCEL.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.errors.DefaultMposError;

public final class KeyPressHandler extends MiuraResponseHandler {

    private InteractionResultListener listener11;

    public KeyPressHandler(MiuraPaymentAccessory accessory,
                    InteractionResultListener listener) {
        super(accessory);
        this.listener11 = listener;
    }

    @Override
    public void execute() {
        // no command to be sent here
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[] { MiuraUnsolicitedKeyPressed.class };
    }

    @Override
    public void onResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedKeyPressed) {
            // An unfinished key message ends with an accessory error, and no result is reported.
            if (!isFinished(response)) {
                failWithAccessoryError();
            } else {
                MiuraUnsolicitedKeyPressed keyPressed = (MiuraUnsolicitedKeyPressed) response;
                // Any other key code leaves UNKNOWN and returns without notifying, so the handler
                // keeps waiting. For example, key code 50 is ignored.
                InteractionResult result = InteractionResult.UNKNOWN;
                switch(keyPressed.getKeyCode()) {
                    case 13:
                        result = InteractionResult.YES;
                        break;
                    case 27:
                        result = InteractionResult.CANCEL;
                        break;
                }
                if (result == InteractionResult.UNKNOWN) {
                    return;
                }
                if (listener11 != null) {
                    listener11.onResult(this, result);
                }
            }
        }
    }

    /**
     * Forwards errors to the listener with this handler as the source; with a null listener they
     * are dropped.
     */
    @Override
    protected void fail(DefaultMposError error) {
        if (listener11 != null) {
            listener11.onError(this, error);
        }
    }
}
