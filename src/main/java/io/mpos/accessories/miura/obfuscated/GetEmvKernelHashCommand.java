/*
 * Obtains an EMV kernel hash from a Miura accessory and hands it on as a configuration item.
 * execute sends the serialized packet of a SetModeCommand. onResponse waits for a finished
 * MiuraResponseGetEmvKernelHashValues reply and wraps it. It then either passes a one-item set
 * keyed emv.kernel to onConfigurationItems or routes the reply's error through fail to onError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetEmvKernelHashValues;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Set;

public final class GetEmvKernelHashCommand extends MiuraResponseHandler {

    /**
     * Optional: both fail and the success path skip reporting when this is null, so a command
     * built without a listener reports nothing.
     */
    private ConfigurationChainListener listener;

    @Override
    protected final void fail(final DefaultMposError miuraError) {
        if (this.listener != null) {
            this.listener.onError(this, miuraError);
        }
    }

    public GetEmvKernelHashCommand(final MiuraPaymentAccessory accessory, final ConfigurationChainListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public final void execute() {
        MiuraCommand setMode = new SetModeCommand();
        accessory.sendData(setMode.toPacket().serialize());

    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[] { MiuraResponseGetEmvKernelHashValues.class };
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseGetEmvKernelHashValues) {
            if (isFinished(response)) {
                MiuraResponseGetEmvKernelHashValues hashValues;

                try {
                    // Wrapping can throw; the exception is attached to an ACCESSORY_ERROR, and the
                    // method returns so no item is reported.
                    hashValues = MiuraResponseGetEmvKernelHashValues.wrap(response);
                } catch (MiuraResponseException e) {
                    DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
                    error.add(e);
                    fail(error);
                    return;
                }

                // An error carried inside the reply takes precedence: the hash is only read when
                // none is present.
                DefaultMposError kernelError = (DefaultMposError) hashValues.getError();
                if (kernelError == null) {
                    String kernelHash = hashValues.getKernelHash();
                    Set<ConfigurationItem> itemSet = new HashSet<>();
                    // Only the value slot is filled; the other three constructor arguments are
                    // null.
                    itemSet.add(new ConfigurationItem("emv.kernel", null, kernelHash, null));

                    if (this.listener != null) {
                        this.listener.onConfigurationItems(this, itemSet);
                    }
                } else {
                    fail(kernelError);
                }

            } else {
                failWithAccessoryError();
            }
        }
    }
}
