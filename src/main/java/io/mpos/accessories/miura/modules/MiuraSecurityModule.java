/*
 * Manages point-to-point encryption on the terminal through chained accessory commands and file
 * transfers. initializeEncryption runs an INITIALIZE P2PE chain handler, and on success downloads
 * four text files from the accessory and passes their contents to the listener as a wrapped map.
 * activateEncryption writes nine key files to the accessory while showing a localized prompt, then
 * runs an IMPORT chain handler, then reads the encryption status so the listener receives the
 * resulting details. getEncryptionStatus issues a status command and reports its SRED and PIN
 * states. Every chain handler and command is removed from the accessory before its listener is
 * notified.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.AccessoryFileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.MiuraSequentialFileUploader;
import io.mpos.accessories.miura.obfuscated.CommandListener;
import io.mpos.accessories.miura.obfuscated.EncryptionDetailsListener;
import io.mpos.accessories.miura.obfuscated.GetP2peStatusCommand;
import io.mpos.accessories.miura.obfuscated.MiuraP2PEChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MiuraSecurityModule extends AbstractSecurityModule {

    public MiuraSecurityModule(PaymentAccessory accessory) {
        super(accessory);
    }

    private MiuraPaymentAccessory getMiuraAccessory() {
        return ((MiuraPaymentAccessory) mAccessory);
    }

    /**
     * A null listener means the failure is dropped without notice.
     */
    private void notifyStatusFailure(final EncryptionGetStatusListener listener, final MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    /**
     * The generic state is always NOT_AVAILABLE. Only the SRED and PIN states carry what the
     * terminal reported, and nothing is built when the listener is null.
     */
    private void notifyStatusSuccess(final EncryptionGetStatusListener listener, final EncryptionDetailsState sredState, final EncryptionDetailsState pinState) {
        if (listener != null) {
            EncryptionDetails encryptionDetails = new EncryptionDetails();
            encryptionDetails.setGenericState(EncryptionDetailsState.NOT_AVAILABLE);
            encryptionDetails.setPinState(pinState);
            encryptionDetails.setSredState(sredState);
            listener.success(mAccessory, encryptionDetails);
        }
    }

    @Override
    public void startAuthenticationChallenge(final byte[] challenge, final GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
    }

    @Override
    public void initializeEncryption(final EncryptionInitializeListener listener) {
        // Captures this instance for the static helper called from inside the anonymous
        // CommandListener.
        final MiuraSecurityModule security = this;
        final MiuraP2PEChainHandler chainHandler = new MiuraP2PEChainHandler(getMiuraAccessory(), MiuraP2PEChainHandler.P2PEAction.INITIALIZE, new CommandListener() {
            @Override
            public void onSuccess(final MiuraResponseHandler responseHandler) {
                getMiuraAccessory().removeChainHandler(responseHandler);
                // The key files are read only after INITIALIZE succeeds. On either outcome the
                // initialize listener is called exactly once: from loadKeyFiles or from onError.
                loadKeyFilesFor(security, listener);
            }

            @Override
            public void onError(final MiuraResponseHandler responseHandler, final MposError MposError) {
                getMiuraAccessory().removeChainHandler(responseHandler);
                listener.failure(mAccessory, MposError);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(chainHandler);
    }

    /**
     * Queues four files for one sequential upload. On success, each file is fetched by name,
     * decoded as UTF-8 and stored in the wrapper, and the wrapper's map goes to the listener. A
     * transfer failure passes the uploader's error through unchanged.
     */
    private void loadKeyFiles(final EncryptionInitializeListener listener) {
        final MiuraSequentialFileUploader uploader = new MiuraSequentialFileUploader(getMiuraAccessory());
        final MiuraSecurityModule module = this;
        uploader.setListener(new SuccessFailureListener() {
            @Override
            public void onSuccess(final Object result) {
                // The wrapper starts from an empty map, and each setter contributes one of the
                // four downloaded values.
                AccessoryKeysWrapper wrapper = new AccessoryKeysWrapper(new HashMap<String, String>());
                try {
                    AccessoryFile file = uploader.findFile("suggested-iksn.txt");
                    wrapper.setIksn(new String(file.getPayload().toByteArray(), "utf-8"));
                    file = uploader.findFile("prod-sign.crt");
                    wrapper.setProductSigning(new String(file.getPayload().toByteArray(), "utf-8"));
                    file = uploader.findFile("terminal.crt");
                    wrapper.setTerminal(new String(file.getPayload().toByteArray(), "utf-8"));
                    file = uploader.findFile("temp-keyload.crt");
                    wrapper.setTemporaryKeyLoading(new String(file.getPayload().toByteArray(), "utf-8"));
                    listener.success(mAccessory, wrapper.getWrappedData());
                } catch (UnsupportedEncodingException e) {
                    Log.e("MiuraSecurityModule", "can't encode utf-8 string", e);
                    listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                }
            }

            @Override
            public void onFailure(final MposError MposError) {
                listener.failure(mAccessory, MposError);
            }
        });
        // These four names must match those passed to findFile in onSuccess. A mismatched name
        // would make the lookup ask for a file that was never transferred.
        uploader.enqueueFile("suggested-iksn.txt");
        uploader.enqueueFile("prod-sign.crt");
        uploader.enqueueFile("terminal.crt");
        uploader.enqueueFile("temp-keyload.crt");
        uploader.uploadCurrentFile();
    }

    @Override
    public void completeAuthenticationChallenge(final byte[] challenge, final GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
    }

    @Override
    public void activateEncryption(final AccessoryKeys keys, final EncryptionActivateListener listener) {
        // The centered, localized UPDATING_DEVICE_KEY_INJECTION prompt is built from this
        // accessory and passed through ensureStringArrayWithSize with size 4. It then goes to the
        // uploader as its display text.
        String[] text = Helper.ensureStringArrayWithSize(
                LocalizationServer.getInstance().getCenteredLocalizationArray(
                        new LocalizationPromptParameters.Builder(LocalizationPrompt.UPDATING_DEVICE_KEY_INJECTION).initFromPaymentAccessory(mAccessory).build()
                )
                , 4);
        // Runs once the key file upload finishes. On success it starts the IMPORT step; on failure
        // it reports the upload error, and no import is attempted.
        SuccessFailureListener completion = new SuccessFailureListener() {
            @Override
            public void onSuccess(final Object result) {
                MiuraP2PEChainHandler chainHandler = new MiuraP2PEChainHandler(getMiuraAccessory(), MiuraP2PEChainHandler.P2PEAction.IMPORT, new CommandListener() {
                    @Override
                    public void onSuccess(final MiuraResponseHandler responseHandler) {
                        getMiuraAccessory().removeChainHandler(responseHandler);
                        // After the import, the status is read back so the listener receives the
                        // current SRED and PIN states rather than an assumed result.
                        getEncryptionStatus(new EncryptionGetStatusListener() {
                            @Override
                            public void success(final Accessory accessory, final EncryptionDetails encryptionDetails) {
                                listener.success(mAccessory, encryptionDetails, false);
                            }

                            @Override
                            public void failure(final Accessory accessory, final MposError MposError) {
                                listener.failure(mAccessory, MposError);
                            }
                        });
                    }

                    @Override
                    public void onError(final MiuraResponseHandler responseHandler, final MposError MposError) {
                        getMiuraAccessory().removeChainHandler(responseHandler);
                        listener.failure(mAccessory, MposError);
                    }
                });
                getMiuraAccessory().addAndSetupChainHandler(chainHandler);
            }

            @Override
            public void onFailure(final MposError MposError) {
                listener.failure(mAccessory, MposError);
            }
        };
        // Each key value is stored under a fixed file name: the SRED set uses the 0001 suffix and
        // the PIN set uses 0002. The same true flag is passed for all nine files.
        AccessoryFileUploader uploader = new AccessoryFileUploader(getMiuraAccessory(), text, completion);
        uploader.addBinaryFile("HSM.crt", keys.getHsmPublicKey(), true);
        uploader.addBinaryFile("dukpt-sred-0001.tr31", keys.getSredKey(), true);
        uploader.addBinaryFile("dukpt-sred-iksn-0001.txt", keys.getSredIksn(), true);
        uploader.addBinaryFile("kbpk-0001.rsa", keys.getSredTerminalManagementKey(), true);
        uploader.addBinaryFile("kbpk-0001.rsa.sig", keys.getSredTerminalManagementSignature(), true);
        uploader.addBinaryFile("dukpt-pin-0002.tr31", keys.getPinKey(), true);
        uploader.addBinaryFile("dukpt-pin-iksn-0002.txt", keys.getPinIksn(), true);
        uploader.addBinaryFile("kbpk-0002.rsa", keys.getPinTerminalManagementKey(), true);
        uploader.addBinaryFile("kbpk-0002.rsa.sig", keys.getPinTerminalManagementSignature(), true);
        // The transfer starts only after all nine files have been added.
        uploader.startUpload();
    }

    @Override
    public void getEncryptionStatus(EncryptionGetStatusListener listener) {
        // Held for the static helpers used inside the anonymous listener below.
        MiuraSecurityModule module = this;
        GetP2peStatusCommand command = new GetP2peStatusCommand(getMiuraAccessory(), new EncryptionDetailsListener() {
            @Override
            public void onDetailsChanged(final MiuraResponseHandler responseHandler, final EncryptionDetailsState sredState, final EncryptionDetailsState pinState) {
                miuraAccessoryOf(module).removeChainHandler(responseHandler);
                // Success goes through notifyStatusSuccess, which builds the details only when a
                // listener was given.
                notifyStatusSuccessFor(module, listener, sredState, pinState);
            }

            @Override
            public void onError(final MiuraResponseHandler responseHandler, final MposError MposError) {
                miuraAccessoryOf(module).removeChainHandler(responseHandler);
                notifyStatusFailureFor(module, listener, MposError);
            }
        });
        // The status command is registered like a chain handler, and its results arrive only
        // through the EncryptionDetailsListener.
        getMiuraAccessory().addAndSetupChainHandler(command);
    }

    /**
     * These static helpers let the anonymous listeners call private members through an explicit
     * module instance.
     */
    static void loadKeyFilesFor(final MiuraSecurityModule security, final EncryptionInitializeListener listener) {
        security.loadKeyFiles(listener);
    }

    static void notifyStatusSuccessFor(final MiuraSecurityModule security, final EncryptionGetStatusListener listener, final EncryptionDetailsState sredState, final EncryptionDetailsState pinState) {
        security.notifyStatusSuccess(listener, sredState, pinState);
    }

    static void notifyStatusFailureFor(final MiuraSecurityModule security, final EncryptionGetStatusListener listener, final MposError MposError) {
        security.notifyStatusFailure(listener, MposError);
    }

    static MiuraPaymentAccessory miuraAccessoryOf(final MiuraSecurityModule security) {
        return security.getMiuraAccessory();
    }
}
