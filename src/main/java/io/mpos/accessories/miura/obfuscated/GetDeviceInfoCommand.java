/*
 * Asks a Miura accessory for its device information and reports a serial number and a hardware
 * model to a listener. execute sends the serialized frame of a GetDataCommand. Replies arrive
 * through onResponse, which only reacts to the response type named by getWrapperClasses. A
 * finished reply becomes a serial and AccessoryType pair for onOperationSuccess, while failures go
 * through fail to onOperationFailure.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetDeviceInfo;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.specs.iso7816.IsoBlockFrame;

public final class GetDeviceInfoCommand extends MiuraResponseHandler {

    /**
     * Receives both the success pair and failures; fail skips reporting when this is null.
     */
    private final GenericOperationSuccessFailureListener<MiuraResponseHandler, TwoValueHolder<String, AccessoryType>> listener;

    public GetDeviceInfoCommand(final MiuraPaymentAccessory accessory, final GenericOperationSuccessFailureListener<MiuraResponseHandler, TwoValueHolder<String, AccessoryType>> listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    protected final void fail(final DefaultMposError miuraError) {
        if (this.listener != null) {
            this.listener.onOperationFailure(this, miuraError);
        }
    }


    @Override
    public final void execute() {
        GetDataCommand command = new GetDataCommand();
        IsoBlockFrame frame = command.toPacket();
        accessory.sendData(frame.serialize());
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseGetDeviceInfo.class};
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        // Other response types are ignored here, so nothing is reported for them.
        if (response instanceof MiuraResponseGetDeviceInfo) {
            if (isFinished(response)) {
                MiuraResponseGetDeviceInfo info = (MiuraResponseGetDeviceInfo) response;

                String serialNumber = info.getField(MiuraResponseGetDeviceInfo.DeviceInfoField.SERIAL);
                if (serialNumber != null) {
                    // Dashes are stripped, so a serial like 12-345-678 becomes 12345678; a missing
                    // field stays null in the result.
                    serialNumber = serialNumber.replace("-", "");
                }
                // Stays UNKNOWN when the hardware field is missing or matches none of the three
                // prefixes; only the prefix is compared, so M010 followed by any suffix still maps
                // to MIURA_M010.
                AccessoryType accessoryType = AccessoryType.UNKNOWN;
                String hardwareInfo = info.getField(MiuraResponseGetDeviceInfo.DeviceInfoField.HARDWARE);
                if (hardwareInfo != null) {
                    if (hardwareInfo.startsWith("M010")) {
                        accessoryType = AccessoryType.MIURA_M010;
                    } else if (hardwareInfo.startsWith("M007")) {
                        accessoryType = AccessoryType.MIURA_M007;
                    } else if (hardwareInfo.startsWith("M006")) {
                        accessoryType = AccessoryType.MIURA_SHUTTLE;
                    }
                }

                final TwoValueHolder<String, AccessoryType> value = new TwoValueHolder<>(serialNumber, accessoryType);
                listener.onOperationSuccess(this, value);

            } else {
                // A reply of the right type that isFinished rejects goes to failWithAccessoryError
                // instead of being ignored.
                failWithAccessoryError();
            }
        }
    }

}
