/*
 * Reads and clears the terminal's "mpi.log" by chaining accessory commands. getLog first runs an
 * Archive file operation, and only after it succeeds does fetchLog upload "mpi.log" from the
 * accessory and hand its text to the listener. deleteLog runs a Remove operation and passes its
 * outcome straight through. performOperation registers one system-log chain handler on the shared
 * payment accessory and removes it in both outcomes before calling back. The static helpers give
 * the anonymous callbacks a route to the private members.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.MiuraSequentialFileUploader;
import io.mpos.accessories.miura.obfuscated.CommandListener;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.MiuraSystemLogChainHandler;
import io.mpos.accessories.miura.obfuscated.FileOperationCommand;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public class MiuraLogModule extends AbstractLogModule {

    /**
     * Reduces a chain handler's outcome to success or failure with the accessory, so deleteLog and
     * getLog can forward it to their different listener types.
     */
    interface AccessoryCallback {
        public void success (Accessory accessory);
        public void failure (Accessory accessory, MposError error);
    }

    public MiuraLogModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Builds a new uploader on each call, so no queue state carries over between fetches. The
     * result object passed to onSuccess is ignored, and the file is looked up by name instead.
     */
    private void fetchLog(final LogGetListener listener) {
        final MiuraSequentialFileUploader uploader = new MiuraSequentialFileUploader(miuraAccessoryOf(this));
        uploader.setListener(new SuccessFailureListener() {
            @Override
            public void onSuccess(final Object result) {
                AccessoryFile accessoryFile = uploader.findFile("mpi.log");
                // The String(byte[]) constructor decodes the payload with the platform's default
                // charset.
                String log = new String(accessoryFile.getPayload().toByteArray());
                listener.success(miuraAccessoryOf(MiuraLogModule.this), log);
            }

            @Override
            public void onFailure(final MposError MposError) {
                listener.failure(miuraAccessoryOf(MiuraLogModule.this), MposError);
            }
        });

        // The file is queued before uploadCurrentFile starts the transfer.
        uploader.enqueueFile("mpi.log");
        uploader.uploadCurrentFile();
    }

    @Override
    public void deleteLog(final LogDeleteListener listener) {
        AccessoryCallback callback = new AccessoryCallback() {
            @Override
            public void success(final Accessory accessory) {
                listener.success(accessory);
            }

            @Override
            public void failure(final Accessory accessory, final MposError error) {
                listener.failure(accessory, error);
            }
        };
        // The listener receives the accessory that the chain handler callback passes back.
        performOperation(FileOperationCommand.Operation.Remove, callback);
    }

    @Override
    public void getLog(final LogGetListener listener) {
        AccessoryCallback callback = new AccessoryCallback() {
            @Override
            public void success(final Accessory accessory) {
                fetchLogFor(MiuraLogModule.this, listener);
            }

            @Override
            public void failure(final Accessory accessory, final MposError error) {
                listener.failure(accessory, error);
            }
        };
        // Archive comes first, and the upload starts only from its success callback. If the
        // archive fails, no upload is attempted and only the error reaches the listener.
        performOperation(FileOperationCommand.Operation.Archive, callback);
    }
    private void performOperation(final FileOperationCommand.Operation operation,
            final AccessoryCallback callback) {
        final MiuraPaymentAccessory accessory = getMiuraAccessory();
        MiuraSystemLogChainHandler chainHandler =
            new MiuraSystemLogChainHandler(accessory, operation, new CommandListener() {
                @Override
                public void onSuccess(final MiuraResponseHandler responseHandler) {
                    // The finished handler is removed before the callback runs. A callback that
                    // starts a new operation, as getLog does, therefore registers its handler
                    // after this one is gone.
                    accessory.removeChainHandler(responseHandler);
                    callback.success(accessory);
                }

                @Override
                public void onError(final MiuraResponseHandler responseHandler, final MposError MposError) {
                    accessory.removeChainHandler(responseHandler);
                    callback.failure(accessory, MposError);
                }
            });
        // Returns without waiting; the outcome arrives only through the CommandListener above.
        accessory.addAndSetupChainHandler(chainHandler);
    }

    private MiuraPaymentAccessory getMiuraAccessory() {
        return ((MiuraPaymentAccessory) mAccessory);
    }

    /**
     * Static accessors taking the module as an argument let the anonymous classes reach private
     * methods through an explicit instance.
     */
    static MiuraPaymentAccessory miuraAccessoryOf(final MiuraLogModule module) {
        return module.getMiuraAccessory();
    }

    static void fetchLogFor(final MiuraLogModule module, final LogGetListener listener) {
        module.fetchLog(listener);
    }
}
