/*
 * Runs system operations on a Miura payment accessory as chains of asynchronous response handlers.
 * Each step builds a handler with a callback, registers it with addAndSetupChainHandler, and in
 * the callback removes it again before starting the next step or reporting to the caller's
 * listener. Any error ends the chain at once through listener.failure, so success is reported only
 * after every step has succeeded. Configuration, information and initialization each run several
 * steps in a fixed order. Setting configuration, firmware or software first uploads files through
 * an AccessoryFileUploader, then runs a device-status step; the uploader is the module's only
 * mutable field and is replaced on each upload.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessorySoftwareVersion;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.AccessoryFileUploader;
import io.mpos.accessories.miura.MiuraAccessorySoftwareVersion;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AbortWithConfirmationHandler;
import io.mpos.accessories.miura.obfuscated.BatteryChainListener;
import io.mpos.accessories.miura.obfuscated.BatteryStatusHandler2;
import io.mpos.accessories.miura.obfuscated.CommandListener;
import io.mpos.accessories.miura.obfuscated.ConfigurationChainListener;
import io.mpos.accessories.miura.obfuscated.ConfigurationHandler;
import io.mpos.accessories.miura.obfuscated.DataResultListener;
import io.mpos.accessories.miura.obfuscated.GetDeviceInfoCommand;
import io.mpos.accessories.miura.obfuscated.GetEmvKernelHashCommand;
import io.mpos.accessories.miura.obfuscated.KernelHashHandler;
import io.mpos.accessories.miura.obfuscated.MiuraDeviceInfoChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraDeviceStatusChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.SetClockChainHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiuraSystemModule extends AbstractSystemModule {

    /**
     * Holds the uploader built by the latest transferAccessoryFiles call; each call overwrites it,
     * so only the most recent upload stays referenced here.
     */
    private AccessoryFileUploader fileTransfer;

    public MiuraSystemModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Precondition: the accessory given to the constructor must be a MiuraPaymentAccessory, or
     * every operation fails at this cast with a ClassCastException.
     */
    private MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void getConfiguration(final SystemGetConfigurationListener listener) {
        // First of three chained steps. The items reported here are handed to
        // fetchConfigurationItems, then merged again in fillConfiguration, so the listener
        // receives the union of all three result sets.
        final MiuraResponseHandler handler = new ConfigurationHandler(getMiuraAccessory(), new ConfigurationChainListener() {
            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                // Every callback in this class removes its own handler before going on, so when
                // the next step registers its handler, the finished one is no longer attached to
                // the accessory.
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onConfigurationItems(MiuraResponseHandler handler, Set<ConfigurationItem> items) {
                getMiuraAccessory().removeChainHandler(handler);
                fetchConfigurationItems(items, listener);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }


    // Query further configuration items and merge them with the given ones
    private void fetchConfigurationItems(final Set<ConfigurationItem> items, final SystemGetConfigurationListener listener) {
        final MiuraResponseHandler handler = new GetEmvKernelHashCommand(getMiuraAccessory(), new ConfigurationChainListener() {
            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onConfigurationItems(MiuraResponseHandler handler, Set<ConfigurationItem> configurationItems) {
                getMiuraAccessory().removeChainHandler(handler);
                // The earlier items are added into the set this handler returned. If an equal item
                // is already present, Set.addAll keeps the handler's own instance and drops the
                // earlier one.
                configurationItems.addAll(items);
                fillConfiguration(configurationItems, listener);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * Last configuration step: it merges the accumulated items into this handler's result and,
     * only on success here, reports the whole set to the caller.
     */
    private void fillConfiguration(final Set<ConfigurationItem> items, final SystemGetConfigurationListener listener) {
        final MiuraResponseHandler handler = new KernelHashHandler(getMiuraAccessory(), new ConfigurationChainListener() {
            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onConfigurationItems(MiuraResponseHandler handler, Set<ConfigurationItem> configurationItems) {
                getMiuraAccessory().removeChainHandler(handler);
                configurationItems.addAll(items);
                listener.success(getMiuraAccessory(), configurationItems);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void getInformation(final SystemGetInformationListener listener) {
        final MiuraResponseHandler handler = new MiuraDeviceInfoChainHandler(getMiuraAccessory(), new DataResultListener() {

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onResult(MiuraResponseHandler handler, Map<String, String> data) {
                // Precondition: the result map carries a serialNumber entry, since length() is
                // called on it with no null check.
                String serialNumber = data.get("serialNumber");

                // Left-pad the serial number with zeros to nine characters
                if (serialNumber.length() < 9) {
                    // Worked example: "12345" has length 5, giving "000000000" + "12345" =
                    // "00000000012345" (14 characters), and substring(5) leaves "000012345".
                    // Values of nine or more characters skip this branch unchanged.
                    serialNumber = ("000000000" + serialNumber).substring(serialNumber.length());
                }
                // The map keys do not match the parameter names: osVersion becomes vendorNumber
                // and mpiVersion becomes processorType, passed by position to the details
                // constructor.
                String vendorNumber = data.get("osVersion");
                String processorType = data.get("mpiVersion");
                String description = data.get("deviceType");

                DefaultAccessoryDetails details = new DefaultAccessoryDetails(serialNumber, vendorNumber, processorType, description);

                getMiuraAccessory().removeChainHandler(handler);
                // The details built so far are carried through the battery and
                // extended-information steps before the listener sees them.
                queryBatteryLevel(listener, details);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    private void queryBatteryLevel(final SystemGetInformationListener listener, final AccessoryDetails details) {
        // The battery result is stored on the accessory itself and is not passed to the listener;
        // the chain then goes on to the extended information step with the unchanged details.
        final MiuraResponseHandler handler = new BatteryStatusHandler2(getMiuraAccessory(), new BatteryChainListener() {
            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onBatteryState(MiuraResponseHandler handler, int percentage, AccessoryBatteryState state) {
                getMiuraAccessory().removeChainHandler(handler);
                getMiuraAccessory().setBatteryLevel(percentage);
                getMiuraAccessory().setAccessoryBatteryState(state);
                requestExtendedInformation(listener, details);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    private void requestExtendedInformation(SystemGetInformationListener listener, AccessoryDetails details) {
        // Wraps the details' software version string so it can be compared against the minimum MPI
        // version below.
        AccessorySoftwareVersion<MiuraAccessorySoftwareVersion> softwareVersion = new MiuraAccessorySoftwareVersion(details.getSoftwareVersion());

        // Extended device information needs at least this MPI version
        boolean versionTooLow = softwareVersion.isLowerThan(MiuraPaymentAccessory.MPI_VERSION_EXTENDED_DEVICE_INFO);

        // Devices below that version end the chain here: success is reported with
        // AccessoryType.UNKNOWN and the padded serial number from the first step, and no
        // device-info command is sent.
        if (versionTooLow) {
            listener.success(mAccessory, details, AccessoryType.UNKNOWN);
            return;
        }

        // The command reports a pair of values, a serial number and an accessory type; the two
        // lambdas route success and failure to the helper methods below, which also remove the
        // handler.
        final MiuraResponseHandler handler = new GetDeviceInfoCommand(getMiuraAccessory(), GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (handler1, data) -> finishInformation(details, listener, handler1, data),
                (handler1, error) -> handleInformationFailure(listener, handler1, error)));
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * Replaces the padded serial from getInformation with the one from the device-info command,
     * but only when that value is non-null and the details are a DefaultAccessoryDetails, which
     * holds for details built in getInformation. The replacement is used as received, with no zero
     * padding. The second value of the pair becomes the accessory type reported to the listener.
     */
    private void finishInformation(AccessoryDetails details, SystemGetInformationListener listener, MiuraResponseHandler handler1, TwoValueHolder<String, AccessoryType> data) {
        getMiuraAccessory().removeChainHandler(handler1);

        if (data.getFirst() != null) {
            if (details instanceof DefaultAccessoryDetails) {
                ((DefaultAccessoryDetails) details).setSerialNumber(data.getFirst());
            }
        }

        listener.success(mAccessory, details, data.getSecond());
    }

    /**
     * Failure path of the device-info command: the handler is removed, then the error is forwarded
     * unchanged.
     */
    private void handleInformationFailure(SystemGetInformationListener listener, MiuraResponseHandler handler1, MposError error) {
        getMiuraAccessory().removeChainHandler(handler1);
        listener.failure(mAccessory, error);
    }

    @Override
    public void initialize(final SystemInitializeListener listener) {
        // Initialization is two steps in order: this abort-with-confirmation handler must succeed
        // before the clock step starts, and an error in either step ends the chain with
        // listener.failure.
        final MiuraResponseHandler handler = new AbortWithConfirmationHandler(getMiuraAccessory(), new CommandListener() {
            @Override
            public void onSuccess(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                startDeviceSetup(listener);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);

    }

    /**
     * Second and last initialization step; its success is the point at which initialize reports
     * success.
     */
    private void startDeviceSetup(SystemInitializeListener listener) {
        final MiuraResponseHandler handler = new SetClockChainHandler(getMiuraAccessory(), new CommandListener() {
            @Override
            public void onSuccess(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.success(mAccessory);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void restart(final SystemRestartListener listener) {
        // A restart is carried out as a single device-status handler, and its outcome is passed
        // straight to the listener.
        final MiuraResponseHandler handler = new MiuraDeviceStatusChainHandler(getMiuraAccessory(), new CommandListener() {
            @Override
            public void onSuccess(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);

                listener.success(mAccessory);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void setConfiguration(final List<WhitelistAccessoryRequirement> toTransfer, final SystemSetConfigurationListener listener) {
        // Upload failures here are not forwarded: the caller always receives a new ACCESSORY_ERROR
        // instead of the uploader's error, unlike setSoftwareWithPrompt, which passes the original
        // error on.
        transferAccessoryFiles(toTransfer, LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE, new SuccessFailureListener() {
            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }

            @Override
            public void onSuccess(Object o) {
                // The device-status step runs only after every file has uploaded; an error from it
                // is forwarded as received.
                final MiuraResponseHandler handler = new MiuraDeviceStatusChainHandler(getMiuraAccessory(), new CommandListener() {
                    @Override
                    public void onSuccess(MiuraResponseHandler handler) {
                        getMiuraAccessory().removeChainHandler(handler);

                        // Reports the same requirement list the caller passed in, with the flag
                        // set to true.
                        listener.success(mAccessory, toTransfer, true);
                    }

                    @Override
                    public void onError(MiuraResponseHandler handler, MposError error) {
                        getMiuraAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, error);
                    }
                });
                getMiuraAccessory().addAndSetupChainHandler(handler);
            }
        });
    }

    /**
     * Firmware and software updates share one path and differ only in the localization prompt
     * shown during the upload.
     */
    @Override
    public void setFirmware(final List<WhitelistAccessoryRequirement> toTransfer, final SystemSetSoftwareListener listener) {
        setSoftwareWithPrompt(toTransfer, LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE, listener);
    }

    @Override
    public void setSoftware(final List<WhitelistAccessoryRequirement> toTransfer, final SystemSetSoftwareListener listener) {
        setSoftwareWithPrompt(toTransfer, LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE, listener);
    }

    /**
     * Runs the upload with the given prompt, then a device-status step. Both failure paths pass
     * the requirement list and the original error to the listener.
     */
    private void setSoftwareWithPrompt(final List<WhitelistAccessoryRequirement> toTransfer, LocalizationPrompt prompt, final SystemSetSoftwareListener listener) {
        transferAccessoryFiles(toTransfer, prompt, new SuccessFailureListener() {
            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, toTransfer, mposError);
            }

            @Override
            public void onSuccess(Object o) {
                final MiuraResponseHandler handler = new MiuraDeviceStatusChainHandler(getMiuraAccessory(), new CommandListener() {
                    @Override
                    public void onSuccess(MiuraResponseHandler handler) {
                        getMiuraAccessory().removeChainHandler(handler);
                        listener.success(mAccessory, toTransfer, true);
                    }

                    @Override
                    public void onError(MiuraResponseHandler handler, MposError error) {
                        getMiuraAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, toTransfer, error);
                    }
                });
                getMiuraAccessory().addAndSetupChainHandler(handler);
            }
        });
    }

    private void transferAccessoryFiles(List<WhitelistAccessoryRequirement> toTransfer, LocalizationPrompt prompt, final SuccessFailureListener listener) {
        // Calculate the transfer text
        String[] transferText = Helper.ensureStringArrayWithSize(LocalizationServer.getInstance().getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(prompt).initFromPaymentAccessory(mAccessory).build()), 4);
        // The caller's success/failure listener goes to the uploader, which is kept in
        // fileTransfer, so any earlier uploader is no longer referenced by this module.
        fileTransfer = new AccessoryFileUploader(getMiuraAccessory(), transferText, listener);
        // Files are queued in list order, each built from a requirement's name and data. Nothing
        // is sent until the whole list has been added.
        for (WhitelistAccessoryRequirement accRequirement : toTransfer) {
            AccessoryFile accessoryFile = new AccessoryFile(accRequirement.getName(), accRequirement.getData());
            fileTransfer.addFile(accessoryFile);
        }
        // Starts the upload only after every file is queued; the listener given to
        // transferAccessoryFiles learns the outcome through the uploader.
        fileTransfer.startUpload();
    }
}
