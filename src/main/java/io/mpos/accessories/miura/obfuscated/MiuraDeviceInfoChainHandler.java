/*
 * Sends a SetBooleanFlagCommand(false) to the accessory and turns the matching reset response into
 * a map of device details for the result listener. execute starts the exchange. onResponse reacts
 * only to MiuraResponseReset, the single class that getWrapperClasses declares. A response that is
 * not finished goes through failWithAccessoryError. fail reports errors to the same listener when
 * one was given.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;

/**
 * @exclude
 */
public final class MiuraDeviceInfoChainHandler extends MiuraResponseHandler {
    private DataResultListener resultListener;

    public MiuraDeviceInfoChainHandler(MiuraPaymentAccessory accessory, DataResultListener resultListener) {
        super(accessory);
        this.resultListener = resultListener;
    }

    @Override
    public void execute() {
        MiuraCommand paymentRequest = new SetBooleanFlagCommand(false);
        accessory.sendData(paymentRequest.toPacket().serialize());
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseReset.class};
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (this.resultListener != null)
            this.resultListener.onError(this, error);
    }

    @Override
    public void onResponse(MiuraResponse response) {

        if (response instanceof MiuraResponseReset) {
            if (!MiuraResponseHandler.isFinished(response)) {
                failWithAccessoryError();
            } else {
                String s = "PROD";
                // Device mode 0x00 yields "PROD". Any other value, for example 0x01, yields
                // "TEST", so the initial "PROD" only matters as a default.
                if (((MiuraResponseReset) response).getDeviceMode() == 0x00) {
                    s = "PROD";
                } else {
                    s = "TEST";
                }

                // The listener gets four fixed keys: serialNumber, deviceType, osVersion and
                // mpiVersion. All values except deviceType are copied straight from the response
                // getters.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("serialNumber", ((MiuraResponseReset) response).getSerialNumber());
                map.put("deviceType", s);
                map.put("osVersion", ((MiuraResponseReset) response).getOsVersion());
                map.put("mpiVersion", ((MiuraResponseReset) response).getMpiVersion());

                // With no listener the map is built and then dropped. fail uses the same guard.
                if (this.resultListener != null) {
                    this.resultListener.onResult(this, map);
                }
            }
        }
    }
}
