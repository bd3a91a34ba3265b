/*
 * Sends a single FileOperationCommand built from the operation given at construction and waits for
 * a MiuraResponseSystemLog reply. A finished reply reports onSuccess to the CommandListener. An
 * unfinished one goes through failWithAccessoryError, and fail passes errors to onError when a
 * listener is set. No content of the reply is read here.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemLog;
import io.mpos.shared.errors.DefaultMposError;

// INTERNAL
public final class MiuraSystemLogChainHandler extends MiuraResponseHandler {

    /**
     * Fixed at construction, so each handler instance sends one operation. toString also shows it.
     */
    private final FileOperationCommand.Operation action;

    public MiuraSystemLogChainHandler(MiuraPaymentAccessory accessory, FileOperationCommand.Operation action, CommandListener listener) {
        super(accessory, listener);
        this.action = action;
    }

    @Override
    public void execute() {
        MiuraCommand paymentRequest = new FileOperationCommand(action);
        accessory.sendData(paymentRequest.toPacket().serialize());
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[]{
                MiuraResponseSystemLog.class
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

        // Responses of any other type are ignored without notifying the listener.
        if (response instanceof MiuraResponseSystemLog) {
            if (MiuraResponseHandler.isFinished(response)) {
                if (this.listener != null) {
                    this.listener.onSuccess(this);
                }
            } else {
                failWithAccessoryError();
            }
        }
    }

    @Override
    public String toString() {
        return "MiuraSystemLogChainHandler{" +
                "action=" + action +
                '}';
    }
}
