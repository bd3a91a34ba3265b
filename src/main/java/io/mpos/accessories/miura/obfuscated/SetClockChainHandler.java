/*
 * Sets the accessory clock to the device's current time and reports success or failure to the
 * command listener. execute sends a date-time command built from a fresh Date. onResponse reacts
 * only to system-clock responses: a finished one means success, any other ends in an accessory
 * error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemClock;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Date;

public final class SetClockChainHandler extends MiuraResponseHandler {
    public SetClockChainHandler(MiuraPaymentAccessory accessory, CommandListener objectCommandListener) {
        super(accessory, objectCommandListener);
    }

    @Override
    protected final void fail(final DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final void execute() {
        // Sends the command.
        final MiuraCommand command = new SetDateTimeCommand(new Date());

        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseSystemClock.class};
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        // Responses of other types are ignored, so the handler waits for the clock response.
        if (response instanceof MiuraResponseSystemClock) {
            if (isFinished(response)) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                failWithAccessoryError();
            }
        }
    }
}
