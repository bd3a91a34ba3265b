/*
 * Listens for unsolicited device-status messages and passes a state to the DeviceStatusListener.
 * execute() sends nothing to the device; it reports success to the CommandListener at once. Errors
 * go to that CommandListener, and the handler is non-blocking.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

public final class DeviceStatusHandler extends MiuraResponseHandler {
    private final DeviceStatusListener deviceStatusListener;

    @Override
    public final void abortTransaction() {
    }

    @Override
    protected final void fail(DefaultMposError mposError) {
        CommandListener commandListener = this.listener;
        if (commandListener != null) {
            commandListener.onError(this, mposError);
        }
    }

    @Override
    public final void execute() {
        // No frame is sent, so success is reported as soon as execute() runs.
        CommandListener commandListener = this.listener;
        if (commandListener != null) {
            commandListener.onSuccess(this);
        }
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public final void onResponse(MiuraResponse miuraResponse) {
        if (miuraResponse instanceof MiuraUnsolicitedDeviceStatusChanged) {
            miuraResponse.serialize();
            MiuraUnsolicitedDeviceStatusChanged changed = (MiuraUnsolicitedDeviceStatusChanged) miuraResponse;
            changed.getDeviceStatus();
            changed.getSerialNumber();
            changed.getSecureStatus();
            changed.getTamperStatus();
            // The state handed to the listener is always UNKNOWN; none of the status fields read
            // above change it.
            AccessoryState state = AccessoryState.UNKNOWN;
            changed.getDeviceStatus();
            DeviceStatusListener deviceStatusListener = this.deviceStatusListener;
            // Each device-status message reaches the listener, whether or not it is finished.
            if (deviceStatusListener != null) {
                deviceStatusListener.update(this, state);
            }
        }
    }

    public DeviceStatusHandler(MiuraPaymentAccessory miuraPaymentAccessory, CommandListener commandListener, DeviceStatusListener deviceStatusListener) {
        super(miuraPaymentAccessory, commandListener);
        this.deviceStatusListener = deviceStatusListener;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }
}
