/*
 * Runs one of two actions on the reader, chosen by P2PEAction, and reports the result to a
 * CommandListener. IMPORT sends a ShutdownCommand and INITIALIZE sends a RebootCommand. onResponse
 * accepts either registered response type and calls onSuccess for a finished one. An unfinished
 * one fails, except that an unfinished import response without an import error returns without
 * notifying anyone.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEImport;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEInitialise;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

// INTERNAL
public final class MiuraP2PEChainHandler extends MiuraResponseHandler {
    public enum P2PEAction {
        IMPORT,
        INITIALIZE;
    }

    private P2PEAction action;

    public MiuraP2PEChainHandler(MiuraPaymentAccessory accessory, P2PEAction action, CommandListener listener) {
        super(accessory, listener);
        this.action = action;
    }

    @Override
    public void execute() {
        // action must not be null because equals is called on it. Any value other than IMPORT
        // sends a RebootCommand.
        MiuraCommand paymentRequest = action.equals(P2PEAction.IMPORT) ? new ShutdownCommand() : new RebootCommand();
        accessory.sendData(paymentRequest.toPacket().serialize());
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseP2PEImport.class, MiuraResponseP2PEInitialise.class};
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onError(this, error);
        }
    }

    @Override
    public void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseP2PEImport || response instanceof MiuraResponseP2PEInitialise) {
            if (!MiuraResponseHandler.isFinished(response)) {
                if (response instanceof MiuraResponseP2PEImport) {
                    // fail only if the import reports an error
                    MiuraResponseP2PEImport importResponse = (MiuraResponseP2PEImport) response;
                    // An unfinished import response with no import error is neither a success nor
                    // a failure here.
                    if (importResponse.getImportError() != null) {
                        Log.e("MiuraP2PEChainHandler", "import failed " + importResponse.getImportError());
                        failWithAccessoryError();
                    }
                } else {
                    failWithAccessoryError();
                }
                // Stops every unfinished response from reaching onSuccess below, whether it failed
                // or not.
                return;
            }
            // With no listener, a finished response is dropped.
            if (this.listener != null) {
                this.listener.onSuccess(this);
            }
        }
    }
}
