/*
 * Reads the accessory's configuration as name and value pairs and hands them to a
 * ConfigurationChainListener as a set of ConfigurationItem objects. execute sends an
 * InitializeCommand. onResponse accepts only MiuraResponseGetConfiguration and builds one item per
 * property, and errors go to onError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ConfigurationHandler extends MiuraResponseHandler {

    /**
     * May be null. The result and error paths both check it before calling.
     */
    private ConfigurationChainListener listener10;


    public ConfigurationHandler(MiuraPaymentAccessory accessory,
                         ConfigurationChainListener listener) {
        super(accessory);
        this.listener10 = listener;
    }

    @Override
    public void execute() {
        MiuraCommand init2 = new InitializeCommand();
        IsoBlockFrame frame2 = init2.toPacket();
        accessory.sendData(frame2.serialize());
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[] { MiuraResponseGetConfiguration.class };
    }

    @Override
    public void onResponse(MiuraResponse response) {
        if (response instanceof  MiuraResponseGetConfiguration) {
            // An unfinished response ends with an accessory error, and no items are delivered.
            if (!isFinished(response)) {
                failWithAccessoryError();
            } else {
                MiuraResponseGetConfiguration getConfigurationResponse = (MiuraResponseGetConfiguration) response;
                Map<String,String> properties = getConfigurationResponse.getProperties();
                // One item per property key, with the value in the second constructor slot and the
                // last two slots null. An empty property map yields an empty set, which is still
                // delivered to the listener.
                Set<ConfigurationItem> super2Key = new HashSet<>();
                for (String name : properties.keySet()) {
                    String value = properties.get(name);
                    ConfigurationItem item = new ConfigurationItem(name,value, null, null);
                    super2Key.add(item);
                }
                if (listener10 != null) {
                    listener10.onConfigurationItems(this, super2Key);
                }
            }

        }
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener10 != null) {
            listener10.onError(this, error);
        }
    }
}
