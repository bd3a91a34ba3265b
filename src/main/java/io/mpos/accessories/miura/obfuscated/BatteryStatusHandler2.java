/*
 * Asks the accessory for its battery status and passes the level and a charging state to a
 * BatteryChainListener. execute sends one SetFlagCommand(false) frame. getWrapperClasses names
 * MiuraResponseBatteryStatus as the reply this handler accepts. onResponse maps that reply's
 * charging code onto AccessoryBatteryState and reports it, and failures go to the listener's
 * onError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

public final class BatteryStatusHandler2 extends MiuraResponseHandler {

    /**
     * May be null. Every callback checks it first, so with no listener the results and errors are
     * dropped without notice.
     */
    private BatteryChainListener listener;

    public BatteryStatusHandler2(MiuraPaymentAccessory accessory, BatteryChainListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public void execute() {
        MiuraCommand command = new SetFlagCommand(false);
        IsoBlockFrame frame = command.toPacket();
        accessory.sendData(frame.serialize());
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[] {MiuraResponseBatteryStatus.class};
    }

    @Override
    public void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseBatteryStatus) {
            // An unfinished response ends with an accessory error, and no battery state is
            // reported.
            if (!isFinished(response)) {
                failWithAccessoryError();
            } else {
                MiuraResponseBatteryStatus statusResponse = (MiuraResponseBatteryStatus) response;
                // Starts as UNKNOWN, so any charging code other than 0, 1, 2 or -1 is reported as
                // UNKNOWN. For example, code 3 gives UNKNOWN, and the level is still passed on.
                AccessoryBatteryState accessoryBatteryState = AccessoryBatteryState.UNKNOWN;
                switch (statusResponse.getChargingStatus()) {
                    case 0:
                        accessoryBatteryState = AccessoryBatteryState.UNPLUGGED;
                        break;
                    case 1:
                        accessoryBatteryState = AccessoryBatteryState.CHARGING;
                        break;
                    case 2:
                        accessoryBatteryState = AccessoryBatteryState.FULL;
                        break;
                    // This is the last case, so the missing break changes nothing.
                    case -1:
                        accessoryBatteryState = AccessoryBatteryState.CRITICAL;
                }
                // The level is passed to the listener unchanged, with no range check.
                int accessoryBatteryLevel = statusResponse.getBatteryLevel();
                if (listener != null) {
                    listener.onBatteryState(this, accessoryBatteryLevel, accessoryBatteryState);
                }
            }
        }
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }
}
