/*
 * Sends SetBooleanFlagCommand(true) and waits for an unsolicited device-status change. The
 * CommandListener gets success only for status codes 10, 11 or 12. MiuraResponseReset is
 * registered in getWrapperClasses, but onResponse acts only on
 * MiuraUnsolicitedDeviceStatusChanged, so a reset response passes through without any
 * notification. A status message that is not finished fails, and so does a finished one with
 * another code. abortTransaction reports success rather than an error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Objects;

// INTERNAL
public final class MiuraDeviceStatusChainHandler extends MiuraResponseHandler {

    public MiuraDeviceStatusChainHandler(MiuraPaymentAccessory accessory, CommandListener listener) {
        super(accessory, listener);
    }

    @Override
    public void execute() {
        MiuraCommand paymentRequest = new SetBooleanFlagCommand(true);
        accessory.sendData(paymentRequest.toPacket().serialize());
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseReset.class,
                MiuraUnsolicitedDeviceStatusChanged.class
        };
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onError(this, error);
        }
    }

    @Override
    public void onResponse(MiuraResponse response) {
        Objects.toString(response);

        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
            MiuraUnsolicitedDeviceStatusChanged deviceStatusResponse = (MiuraUnsolicitedDeviceStatusChanged) response;
            ByteHelper.toHexString(response.getSWCode());
            deviceStatusResponse.getDeviceStatus();
            // The finished check comes before the status code is looked at, so a status message
            // that is not finished fails whatever its code.
            if (!MiuraResponseHandler.isFinished(response)) {
                failWithAccessoryError();
            } else {
                // Only 10, 11 and 12 are accepted. For example, status 9 or 13 ends in
                // failWithAccessoryError instead of onSuccess.
                if (deviceStatusResponse.getDeviceStatus() == 11 ||
                        deviceStatusResponse.getDeviceStatus() == 12 ||
                        deviceStatusResponse.getDeviceStatus() == 10) {
                    if (this.listener != null) {
                        this.listener.onSuccess(this);
                    }
                } else {
                    failWithAccessoryError();
                }
            }
        }
    }

    /**
     * Aborting this handler calls onSuccess, not onError, so the listener cannot tell an abort
     * from an accepted status.
     */
    @Override
    public void abortTransaction() {
        if (this.listener != null) {
            this.listener.onSuccess(this);
        }
    }
}
