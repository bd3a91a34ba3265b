/*
 * Tracks the battery of the accessory. execute() sends one request frame. onResponse turns the
 * solicited battery-status reply and unsolicited battery-change messages into an
 * AccessoryBatteryState plus a level for the BatteryStateListener. The solicited reply is reported
 * once, guarded by the reported flag, while unsolicited changes are passed on every time. Errors
 * go to the battery listener rather than the base command listener, and the handler is
 * non-blocking.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedBatteryStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.Objects;

public final class BatteryStatusHandler extends MiuraResponseHandler {
    private final BatteryStateListener batteryStateListener;
    /**
     * Set only after a finished solicited reply has been reported. Later solicited replies are
     * then dropped, but an unfinished reply leaves it false.
     */
    private boolean reported = false;

    @Override
    public final void abortTransaction() {
    }

    @Override
    public final void fail(DefaultMposError mposError) {
        // Failures go to the battery listener's onError, not to a CommandListener; with no
        // listener the error is dropped.
        BatteryStateListener batteryStateListener = this.batteryStateListener;
        if (batteryStateListener != null) {
            batteryStateListener.onError(this, mposError);
        }
    }

    @Override
    public final void execute() {
        // The frame is serialized and written straight to the accessory; the reply arrives later
        // through onResponse.
        IsoBlockFrame frame = new SetFlagCommand(false).toPacket();
        this.accessory.sendData(frame.serialize());
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraUnsolicitedBatteryStatusChanged.class, MiuraResponseBatteryStatus.class};
    }

    @Override
    public final void onResponse(MiuraResponse miuraResponse) {
        if (miuraResponse instanceof MiuraUnsolicitedBatteryStatusChanged) {
            MiuraUnsolicitedBatteryStatusChanged changed = (MiuraUnsolicitedBatteryStatusChanged) miuraResponse;
            // An unfinished unsolicited message is dropped without reaching the listener and
            // without raising an error.
            if (!MiuraResponseHandler.isFinished(miuraResponse)) {
                changed.serialize();
                return;
            }
            // Charging status codes: -1 critical, 0 unplugged, 1 charging, 2 full
            AccessoryBatteryState state = AccessoryBatteryState.UNKNOWN;
            byte chargingStatus = changed.getChargingStatus();
            // For example, charging status 1 gives CHARGING, while any value outside -1 to 2, such
            // as 5, keeps UNKNOWN.
            if (chargingStatus != -1) {
                if (chargingStatus != 0) {
                    if (chargingStatus != 1) {
                        if (chargingStatus == 2) {
                            state = AccessoryBatteryState.FULL;
                        }
                    } else {
                        state = AccessoryBatteryState.CHARGING;
                    }
                } else {
                    state = AccessoryBatteryState.UNPLUGGED;
                }
            } else {
                state = AccessoryBatteryState.CRITICAL;
            }
            changed.getBatteryLevel();
            Objects.toString(state);
            BatteryStateListener batteryStateListener = this.batteryStateListener;
            if (batteryStateListener != null) {
                // Unsolicited changes use batteryChargeChanged, whereas the solicited reply below
                // uses batteryStateChanged.
                batteryStateListener.batteryChargeChanged(changed.getBatteryLevel(), state);
            }
            return;
        }
        // Unsolicited messages have already returned above, so this guard only suppresses repeated
        // solicited replies.
        if (this.reported) {
            return;
        }
        if (miuraResponse instanceof MiuraResponseBatteryStatus) {
            MiuraResponseBatteryStatus status = (MiuraResponseBatteryStatus) miuraResponse;
            if (!MiuraResponseHandler.isFinished(miuraResponse)) {
                status.serialize();
                // An unfinished solicited reply becomes an accessory error instead of a state
                // report, and reported stays false.
                this.failWithAccessoryError();
                return;
            }
            AccessoryBatteryState state = AccessoryBatteryState.UNKNOWN;
            byte chargingStatus = status.getChargingStatus();
            if (chargingStatus != -1) {
                if (chargingStatus != 0) {
                    if (chargingStatus != 1) {
                        if (chargingStatus == 2) {
                            state = AccessoryBatteryState.FULL;
                        }
                    } else {
                        state = AccessoryBatteryState.CHARGING;
                    }
                } else {
                    state = AccessoryBatteryState.UNPLUGGED;
                }
            } else {
                state = AccessoryBatteryState.CRITICAL;
            }
            this.reported = true;
            BatteryStateListener batteryStateListener = this.batteryStateListener;
            if (batteryStateListener != null) {
                batteryStateListener.batteryStateChanged(status.getBatteryLevel(), state);
            }
        }
    }

    public BatteryStatusHandler(MiuraPaymentAccessory miuraPaymentAccessory, BatteryStateListener batteryStateListener) {
        super(miuraPaymentAccessory);
        this.batteryStateListener = batteryStateListener;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }
}
