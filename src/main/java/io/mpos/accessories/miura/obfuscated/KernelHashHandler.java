/*
 * Asks the accessory for its contactless kernel hash values and passes those whose names contain
 * "emvl2k" to a ConfigurationChainListener as ConfigurationItem objects. Before they are passed
 * on, those names are renamed with the prefix "nfc.kernel.". execute sends a GetInfoCommand.
 * onResponse accepts MiuraResponseGetContactlessKernelHashValues, and errors go to onError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetContactlessKernelHashValues;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class KernelHashHandler extends MiuraResponseHandler {

    /**
     * May be null. notifyListener and fail both check it.
     */
    private ConfigurationChainListener listener12;

    public KernelHashHandler(MiuraPaymentAccessory accessory,
                      ConfigurationChainListener listener) {
        super(accessory);
        this.listener12 = listener;
    }

    @Override
    public void execute() {
        MiuraCommand init2 = new GetInfoCommand();
        IsoBlockFrame frame2 = init2.toPacket();
        accessory.sendData(frame2.serialize());
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[] { MiuraResponseGetContactlessKernelHashValues.class };
    }

    @Override
    public void onResponse(MiuraResponse response) {
        if (response instanceof  MiuraResponseGetContactlessKernelHashValues) {
            MiuraResponseGetContactlessKernelHashValues getConfigurationResponse = null;
            // A response that says more data is available is answered at once with an empty set,
            // and none of its hashes are read.
            if (response != null && response.isMoreDataAvailable()) {
                notifyListener(new HashSet<>());
                return;
            } else if (!isFinished(response)) {
                failWithAccessoryError();
                return;
            } else {
                try {
                    // The response is rewrapped with wrap. A MiuraResponseException ends with an
                    // accessory error rather than a partial result.
                    getConfigurationResponse = MiuraResponseGetContactlessKernelHashValues.wrap(response);
                } catch (MiuraResponseException e) {
                    failWithAccessoryError();
                    return;
                }
            }
            Map<String,String> properties = getConfigurationResponse.getHashValues();
            Set<ConfigurationItem> super2Key = new HashSet<>();
            for (String name : properties.keySet()) {
                // Names are lower-cased before matching, so "EMVL2K3" becomes "nfc.kernel.3".
                // Names without the marker are dropped.
                if (name.toLowerCase().contains("emvl2k")) {
                    String newKey = name.toLowerCase().replace("emvl2k", "nfc.kernel.");
                    String value = properties.get(name);
                    // The hash value goes in the third constructor slot, while
                    // ConfigurationHandler puts its values in the second.
                    ConfigurationItem item = new ConfigurationItem(newKey,null, value, null);
                    super2Key.add(item);
                }
            }
            notifyListener(super2Key);
        }
    }

    /**
     * Used by both the empty and the filled result paths. It skips the call when no listener is
     * set.
     */
    private void notifyListener(Set<ConfigurationItem> super2Key) {
        if (listener12 != null) {
            listener12.onConfigurationItems(this, super2Key);
        }
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener12 != null) {
            listener12.onError(this, error);
        }
    }
}
