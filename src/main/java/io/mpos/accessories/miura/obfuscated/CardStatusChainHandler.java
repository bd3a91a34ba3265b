/*
 * Watches the accessory for card removal and key presses, without sending any command of its own.
 * It listens only for the two unsolicited message types it declares. A card-status message reports
 * success to the command listener once the card is out. A key press with code 0x1b cancels through
 * the supplied cancel listener as a user cancellation.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;

public final class CardStatusChainHandler extends MiuraResponseHandler {
    /**
     * Optional target for user cancellation; when null, key presses are ignored.
     */
    private CancelListener cancellable;

    public CardStatusChainHandler(MiuraPaymentAccessory accessory, CommandListener objectCommandListener, CancelListener cancelListener) {
        super(accessory, objectCommandListener);
        cancellable = cancelListener;
    }

    @Override
    protected final void fail(final DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    /**
     * Nothing is sent: the accessory pushes the unsolicited messages this handler waits for.
     */
    @Override
    public final void execute() {
        // Not necessary.
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        // The isFinished check runs before any type check, so a rejected key press also ends in an
        // accessory error rather than a cancel.
        if (!isFinished(response)) {
            failWithAccessoryError();
            return;
        }

        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            final MiuraUnsolicitedCardStatusChanged response2 = (MiuraUnsolicitedCardStatusChanged) response;
            // Success is signalled only when the card is no longer inserted; a status change to
            // "inserted" is ignored.
            if (!response2.isCardInserted() && listener != null) {
                listener.onSuccess(this);
            }
        } else if (response instanceof MiuraUnsolicitedKeyPressed) {
            int keyCode = ((MiuraUnsolicitedKeyPressed) response).getKeyCode();
            // Other key codes are ignored, and so is this one when no cancel listener was given.
            if (keyCode == 0x1b && cancellable != null) {
                cancellable.cancel(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
            }
        }
    }
}
