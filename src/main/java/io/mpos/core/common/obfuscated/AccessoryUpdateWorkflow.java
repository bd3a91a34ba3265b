/*
 * Updates an accessory through a chain of asynchronous steps: firmware, software, security keys,
 * then configuration, each run only while the accessory's update requirement lists that component
 * and each after a device prompt. Each success callback starts the next step, and failures route
 * to finishWithError, which idles the accessory, leaves the event bus and reports to the listener
 * at most once. A step whose success callback passes true stops the chain and sets
 * waitingForReconnect; the next CONNECTED event restarts checkForUpdates, which skips components
 * already removed from the requirement. The run ends by reading the device configuration,
 * submitting the collected states, reloading the whitelist and finishing with no update available.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Cannot be aborted on request; a disconnect only fails the run when no reconnect is expected.
 */
public class AccessoryUpdateWorkflow extends AbstractFlow implements Abortable {
    /**
     * Set by startUpdate and nulled just before each notification, so one run calls it at most
     * once; null also tells abortAsResultOfAccessoryDisconnect that nothing is left to report.
     */
    public AccessoryUpdateListener listener;
    private final AccessoryUpdateCheckWorkflow updateChecker;
    private final WhitelistCache whitelistCache;
    private final AbstractPaymentAccessory accessory;
    private final ProviderOptions options;
    private PaymentTextDisplayerHelper prompter;
    private final AbstractWhitelistProvider updateService;
    /**
     * Set only by finishWithoutUpdate and reset by checkForUpdates; while true,
     * checkUpdatesIfConnected does not restart the chain.
     */
    private boolean noUpdateAvailable;
    /**
     * When true the chain starts on a background task, and an exception escaping it is reported
     * through handleTaskResult; when false, Task.call runs it and the returned task is not
     * observed.
     */
    private boolean runInBackground = true;
    private long startTime;
    /**
     * Rebuilt by each startUpdate and kept across reconnect restarts: offline holds software,
     * online firmware, fallback configuration, and options the encryption state. Steps fill it in,
     * and applyWhitelist submits it.
     */
    private CardProcessingContext states;

    /**
     * True while the chain is paused for a reconnect; it keeps abortAsResultOfAccessoryDisconnect
     * from failing the run, and every restart or finish clears it.
     */
    private boolean waitingForReconnect;

    public AccessoryUpdateWorkflow(AbstractWhitelistProvider whitelistProvider, WhitelistCache whitelistCache, ProviderOptions options, AbstractPaymentAccessory accessory, AccessoryUpdateCheckWorkflow accessoryUpdateCheckWorkflow, TransactionWorkflowFactory context, Profiler profiler, PaymentTextDisplayerHelper prompter) {
        super(context, profiler);
        this.accessory = accessory;
        this.updateService = whitelistProvider;
        this.whitelistCache = whitelistCache;
        this.options = options;
        this.updateChecker = accessoryUpdateCheckWorkflow;
        this.prompter = prompter;
    }

    /**
     * Delivered only while this object is registered on the bus, that is, from startUpdate until
     * the run finishes. Only CONNECTED matters: it resumes a chain paused by a step that expected
     * a reconnect.
     */
    @com.squareup.otto.Subscribe
    public void connectionStateChanged(AccessoryConnectionStateChangedEvent event) {
        Objects.toString(event.getConnectionState());
        if (event.getConnectionState() == AccessoryConnectionState.CONNECTED) {
            checkUpdatesIfConnected();
        }
    }

    /**
     * Checks the accessory's own connection state again instead of trusting the event alone.
     */
    private void checkUpdatesIfConnected() {
        AccessoryConnectionState connectionState = this.accessory.getConnectionState();
        DefaultAccessoryUpdateRequirement accessoryUpdateRequirement = this.accessory.getUpdateRequirement();
        Objects.toString(connectionState);
        Objects.toString(accessoryUpdateRequirement);
        // A run that already ended with no update available is not restarted.
        if (this.noUpdateAvailable) {
            return;
        }
        if (this.accessory.getConnectionState() != AccessoryConnectionState.CONNECTED) {
            return;
        }
        checkForUpdates();
    }

    /**
     * Resets the per-run state, then starts the chain. The listener must be set before the chain
     * starts, because failure paths read it.
     */
    public void startUpdate(AccessoryUpdateListener listener) {
        this.startTime = System.currentTimeMillis();
        this.listener = listener;
        this.waitingForReconnect = false;
        // Registered so a reconnect can resume the chain. Only finishWithSuccess, finishWithError
        // and a disconnect that fails the run unregister it, so a run that never finishes stays registered.
        BusProvider.getInstance().register(this);
        // All three components start unchecked and encryption disabled; successful steps set these
        // to true, so the submitted report shows which steps ran.
        CardProcessingContext currentContext = new CardProcessingContext();
        currentContext.setOfflineProcessor(new ComponentUpdateState());
        currentContext.getOfflineProcessor().setChecked(false);
        currentContext.setOnlineProcessor(new ComponentUpdateState());
        currentContext.getOnlineProcessor().setChecked(false);
        currentContext.setFallbackProcessor(new ComponentUpdateState());
        currentContext.getFallbackProcessor().setChecked(false);
        currentContext.setOptions(new CardProcessingOptions());
        currentContext.getOptions().setEnabled(false);
        this.states = currentContext;
        // The callable returns once checkForUpdates returns, while the later steps go on in their
        // own callbacks.
        Callable callable = () -> runCheckForUpdates();
        if (!this.runInBackground) {
            Task.call(callable);
        } else {
            // continueWith only sees an exception thrown before the callable returns; failures
            // reported later arrive through the step callbacks instead.
            Task.callInBackground(callable).continueWith(task -> handleTaskResult(task));
        }
    }

    /**
     * Turns a cancelled or faulted task into finishWithError, wrapping the task's exception. A
     * successful task needs nothing here, because the chain reports through its own callbacks.
     */
    private Object handleTaskResult(Task task) {
        if (task.isCancelled() || task.isFaulted()) {
            finishWithError(new DefaultMposError(task.getError()));
            return null;
        }
        return null;
    }

    private Void runCheckForUpdates() {
        checkForUpdates();
        return null;
    }

    /**
     * Both the first entry and the re-entry after a reconnect come here. Every component step
     * reads getUpdateRequirement, so when none is known yet, the check workflow runs first and the
     * chain continues only on its success.
     */
    private void checkForUpdates() {
        this.accessory.propagateAccessoryState(AccessoryState.UPDATING);
        this.noUpdateAvailable = false;
        this.waitingForReconnect = false;
        if (this.accessory.getUpdateRequirement() == null) {
            // Only the two check callbacks do anything; the update callbacks are empty because the
            // check workflow is used only to compute the requirement.
            this.updateChecker.startUpdateCheck(new AccessoryUpdateListener() {
                @Override
                public void onAccessoryUpdateSuccess(Accessory accessory) {
                }

                @Override
                public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
                }

                @Override
                public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement accessoryUpdateRequirement) {
                    AccessoryUpdateWorkflow.this.checkFirmwareUpdate();
                }

                @Override
                public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
                    AccessoryUpdateWorkflow.this.finishWithError(error);
                }
            });
        } else {
            checkFirmwareUpdate();
        }
    }

    /**
     * Tears down in a fixed order: clear the wait flag, mark the accessory IDLE, leave the bus,
     * then show the idle screen. The listener receives success whether or not the idle screen
     * could be shown.
     */
    protected void finishWithSuccess() {
        System.currentTimeMillis();
        this.waitingForReconnect = false;
        this.accessory.propagateAccessoryState(AccessoryState.IDLE);
        BusProvider.getInstance().unregister(this);
        this.accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                if (AccessoryUpdateWorkflow.this.listener != null) {
                    AccessoryUpdateListener accessoryUpdateListener = AccessoryUpdateWorkflow.this.listener;
                    AccessoryUpdateWorkflow.this.listener = null;
                    accessoryUpdateListener.onAccessoryUpdateSuccess(AccessoryUpdateWorkflow.this.accessory);
                }
            }

            @Override
            public void success(Accessory accessory) {
                if (AccessoryUpdateWorkflow.this.listener != null) {
                    AccessoryUpdateListener accessoryUpdateListener = AccessoryUpdateWorkflow.this.listener;
                    AccessoryUpdateWorkflow.this.listener = null;
                    accessoryUpdateListener.onAccessoryUpdateSuccess(AccessoryUpdateWorkflow.this.accessory);
                }
            }
        });
    }

    /**
     * First link of the component chain. Expects a non-null update requirement; when FIRMWARE is
     * not listed, control falls through to the software check.
     */
    private void checkFirmwareUpdate() {
        if (!this.accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.FIRMWARE)) {
            checkSoftwareUpdate();
        } else {
            // On prompt success onFirmwarePrompt fetches the firmware requirements; on prompt
            // failure the run ends with that error.
            this.prompter.displayPrompt(this.accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onFirmwarePrompt, this::onFirmwareFailure), LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE);
        }
    }

    /**
     * Same teardown as finishWithSuccess. If showing the idle screen fails, the listener receives
     * the idle-screen error instead of the error passed in.
     */
    protected void finishWithError(MposError error) {
        System.currentTimeMillis();
        this.waitingForReconnect = false;
        this.accessory.propagateAccessoryState(AccessoryState.IDLE);
        BusProvider.getInstance().unregister(this);
        this.accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                AccessoryUpdateWorkflow.this.notifyUpdateFailure(mposError);
            }

            @Override
            public void success(Accessory accessory) {
                AccessoryUpdateWorkflow.this.notifyUpdateFailure(error);
            }
        });
    }

    private void onFirmwareFailure(Accessory accessory, MposError error) {
        finishWithError(error);
    }

    /**
     * Asks the whitelist provider for the firmware to install, then applyFirmware hands it to the
     * device; a failure ends the run.
     */
    private void fetchFirmwareRequirements() {
        this.updateService.requestFirmwareRequirements(this.accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onFirmwareRequirements, this::onPaymentDeviceFailure));
    }

    /**
     * The raw list is handed on unchecked as a list of WhitelistAccessoryRequirement.
     */
    private void onFirmwareRequirements(PaymentAccessory paymentAccessory, List list) {
        applyFirmware(list);
    }

    /**
     * Reached after firmware is skipped or installed without a reconnect; when SOFTWARE is not
     * listed, it continues to the security check.
     */
    private void checkSoftwareUpdate() {
        if (!this.accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.SOFTWARE)) {
            checkSecurityUpdate();
        } else {
            this.prompter.displayPrompt(this.accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onSoftwarePrompt, this::onSoftwareFailure), LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE);
        }
    }

    private void onSoftwareFailure(Accessory accessory, MposError error) {
        finishWithError(error);
    }

    /**
     * On success the returned requirements go to applySoftware; a failure ends the run.
     */
    private void fetchSoftwareRequirements() {
        this.updateService.requestSoftwareRequirements(this.accessory, new WhitelistRequirementsCallback() {
            @Override
            public void onFailure(MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }

            @Override
            public void onSuccess(List<WhitelistAccessoryRequirement> list) {
                AccessoryUpdateWorkflow.this.applySoftware(list);
            }
        });
    }

    /**
     * When SECURITY is not listed, it continues to the configuration check; otherwise key
     * injection starts after the prompt.
     */
    private void checkSecurityUpdate() {
        if (!this.accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.SECURITY)) {
            checkConfigurationUpdate();
        } else {
            this.prompter.displayPrompt(this.accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onSecurityPrompt, this::onSecurityFailure), LocalizationPrompt.UPDATING_DEVICE_KEY_INJECTION);
        }
    }

    private void onSecurityFailure(Accessory accessory, MposError error) {
        finishWithError(error);
    }

    /**
     * KEY_GENERATION first initializes encryption on the device and asks the provider for keys
     * matching that data; KEY_LOADING requests keys directly. Both paths end in
     * activateEncryption2. NOT_SUPPORTED throws instead of calling finishWithError, so the
     * exception goes to whoever invoked the prompt callback.
     */
    private void applyKeyInjection() {
        switch (this.accessory.getEncryptionKeyInjectionStrategy()) {
            case KEY_GENERATION:
                initializeEncryption2();
                return;
            case KEY_LOADING:
                loadEncryptionKeys();
                return;
            case NOT_SUPPORTED:
                throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "This accessory does not support key injection");
            default:
                return;
        }
    }

    private void loadEncryptionKeys() {
        this.updateService.requestEncryptionKeys(this.accessory, new AccessoryKeysListener() {
            @Override
            public void onSuccess(AccessoryKeys accessoryKeys) {
                AccessoryUpdateWorkflow.this.activateEncryption2(accessoryKeys);
            }

            @Override
            public void onFailure(MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    /**
     * The device returns a map of initialization data, which loadKeys passes to the provider.
     */
    private void initializeEncryption2() {
        this.accessory.getSecurityModule().initializeEncryption(new EncryptionInitializeListener() {
            @Override
            public void success(Accessory accessory, Map<String, Object> map) {
                AccessoryUpdateWorkflow.this.loadKeys(map);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    /**
     * Passes the device's initialization data to the provider, which returns keys for activation.
     */
    private void loadKeys(Map<String, Object> map) {
        this.updateService.requestEncryptionKeysForInitialization(map, this.accessory, new AccessoryKeysListener() {
            @Override
            public void onSuccess(AccessoryKeys accessoryKeys) {
                AccessoryUpdateWorkflow.this.activateEncryption2(accessoryKeys);
            }

            @Override
            public void onFailure(MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }

        });
    }

    /**
     * On success SECURITY is removed from the requirement, the encryption details are stored when
     * given, the whitelist entry is marked OK when present, and options are enabled. The callback
     * flag then decides between waiting for a reconnect and continuing to configuration.
     */
    private void activateEncryption2(AccessoryKeys accessoryKeys) {
        Objects.toString(accessoryKeys);
        this.accessory.getSecurityModule().activateEncryption(accessoryKeys, new EncryptionActivateListener() {
            @Override
            public void success(Accessory accessory, EncryptionDetails encryptionDetails, boolean z) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY);
                if (encryptionDetails != null) {
                    AccessoryUpdateWorkflow.this.accessory.setEncryptionDetails(encryptionDetails);
                }
                if (AccessoryUpdateWorkflow.this.accessory.getWhitelistAccessory() != null) {
                    AccessoryUpdateWorkflow.this.accessory.getWhitelistAccessory().setEncryptionStatus(WhitelistAccessory.EncryptionStatus.OK);
                }
                AccessoryUpdateWorkflow.this.states.getOptions().setEnabled(true);
                if (z) {
                    AccessoryUpdateWorkflow.this.waitingForReconnect = true;
                } else {
                    AccessoryUpdateWorkflow.this.checkConfigurationUpdate();
                }
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    /**
     * Both branches end in fetchConfiguration. The skip path goes there directly; the update path
     * goes there after applyConfiguration succeeds.
     */
    private void checkConfigurationUpdate() {
        if (!this.accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.CONFIGURATION)) {
            fetchConfiguration();
        } else {
            this.prompter.displayPrompt(this.accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onConfigurationPrompt, this::onConfigurationFailure), LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE);
        }
    }

    private void onConfigurationFailure(Accessory accessory, MposError error) {
        finishWithError(error);
    }

    /**
     * On success the requirements go to applyConfiguration; a failure ends the run.
     */
    private void fetchConfigurationRequirements() {
        this.updateService.requestConfigurationRequirements(this.accessory, new WhitelistRequirementsListener() {
            @Override
            public void onSuccess(List<WhitelistAccessoryRequirement> list) {
                AccessoryUpdateWorkflow.this.applyConfiguration(list);
            }

            @Override
            public void onFailure(MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    /**
     * Reads what the device currently holds, stores it on the accessory and in the fallback state,
     * and then shows the final device prompt.
     */
    private void fetchConfiguration() {
        this.accessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
            @Override
            public void success(Accessory accessory, Set<ConfigurationItem> set) {
                AccessoryUpdateWorkflow.this.accessory.setCurrentConfiguration(set);
                // Sizing the array to the set lets toArray fill it in place; for example, a set of
                // 3 items gives a 3-element array.
                ConfigurationItem[] configurationItemArr = new ConfigurationItem[set.size()];
                set.toArray(configurationItemArr);
                AccessoryUpdateWorkflow.this.states.getFallbackProcessor().setItems(configurationItemArr);
                AccessoryUpdateWorkflow.this.promptDeviceUpdate();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    private void onConfigurationPrompt(Accessory accessory, LocalizationPrompt localizationPrompt) {
        fetchConfigurationRequirements();
    }

    private void onSecurityPrompt(Accessory accessory, LocalizationPrompt localizationPrompt) {
        applyKeyInjection();
    }

    private void onSoftwarePrompt(Accessory accessory, LocalizationPrompt localizationPrompt) {
        fetchSoftwareRequirements();
    }

    private void onFirmwarePrompt(Accessory accessory, LocalizationPrompt localizationPrompt) {
        fetchFirmwareRequirements();
    }

    /**
     * The last prompt of the run; once it succeeds, applyWhitelist builds and submits the report.
     */
    private void promptDeviceUpdate() {
        this.prompter.displayPrompt(this.accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onDevicePrompt, this::onDeviceFailure), LocalizationPrompt.UPDATING_DEVICE);
    }

    private void onDeviceFailure(Accessory accessory, MposError error) {
        finishWithError(error);
    }

    private void onDevicePrompt(Accessory accessory, LocalizationPrompt localizationPrompt) {
        applyWhitelist();
    }

    /**
     * Builds the report in states from the whitelist entry and submits it. Without a whitelist
     * entry the run fails with ACCESSORY_NOT_WHITELISTED.
     */
    private void applyWhitelist() {
        WhitelistAccessory whitelistAccessory = this.accessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            finishWithError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED));
            return;
        }
        // When no firmware step filled the items, a single "firmware" item with the current OS
        // version is used. The software block below does the same with the software version.
        if (this.states.getOnlineProcessor().getItems() == null) {
            ConfigurationItem[] configurationItemArr = {new ConfigurationItem("firmware", this.accessory.getAccessoryDetails().getOsVersion(), null, null)};
            this.states.getOnlineProcessor().setItems(configurationItemArr);
        }
        if (this.states.getOfflineProcessor().getItems() == null) {
            ConfigurationItem[] configurationItemArr2 = {new ConfigurationItem("software", this.accessory.getAccessoryDetails().getSoftwareVersion(), null, null)};
            this.states.getOfflineProcessor().setItems(configurationItemArr2);
        }
        // The versions reported are the whitelist's target versions, not the versions read from
        // the device.
        this.states.getOfflineProcessor().setVersion(whitelistAccessory.getSoftwareVersion());
        // A required-software list replaces the default item. For example, two required entries
        // give two items instead of the single "software" one.
        if (whitelistAccessory.getRequiredSoftware() != null) {
            fillConfigurationItems(this.states.getOfflineProcessor(), whitelistAccessory.getRequiredSoftware());
        }
        this.states.getOnlineProcessor().setVersion(whitelistAccessory.getFirmwareVersion());
        if (whitelistAccessory.getRequiredFirmware() != null) {
            fillConfigurationItems(this.states.getOnlineProcessor(), whitelistAccessory.getRequiredFirmware());
        }
        this.states.getFallbackProcessor().setVersion(whitelistAccessory.getConfigurationVersion());
        // Only components whose encryption state is READY are allowed; this needs the accessory's
        // encryption details to be non-null.
        applyEncryptionState(this.states.getOptions(), this.accessory.getEncryptionDetails());
        this.updateService.submitUpdateState(this.accessory, this.states, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onSetupComplete, this::onSetupFailure));
    }

    private void onSetupFailure(Void r1, MposError error) {
        finishWithError(error);
    }

    private void onSetupComplete(Void r1, Void r2) {
        clearWhitelistCache();
    }

    /**
     * Clears the cached whitelist for this merchant before reloading it, so the reload fetches
     * fresh data. A successful reload ends the run as no update available.
     */
    private void clearWhitelistCache() {
        this.whitelistCache.clear(this.options.getMerchantIdentifier());
        this.updateService.loadWhitelist(new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationSuccess(Object obj, Object obj2) {
                onSuccess();
            }

            @Override
            public void onOperationFailure(Object obj, MposError error) {
                onFailure(error);
            }

            // These helper methods are called only through the two interface callbacks above.
            public void onSuccess() {
                AccessoryUpdateWorkflow.this.finishWithoutUpdate();
            }

            public void onFailure(MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    /**
     * On success FIRMWARE is removed from the requirement, the firmware component is marked
     * checked, and the installed list becomes its items. applyWhitelist replaces those items when
     * the whitelist lists required firmware.
     */
    private void applyFirmware(List<WhitelistAccessoryRequirement> list) {
        this.accessory.getSystemModule().setFirmware(list, new SystemSetSoftwareListener() {
            @Override
            public void success(PaymentAccessory paymentAccessory, List<WhitelistAccessoryRequirement> list2, boolean z) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.FIRMWARE);
                AccessoryUpdateWorkflow.this.states.getOnlineProcessor().setChecked(true);
                AccessoryUpdateWorkflow.this.fillConfigurationItems(AccessoryUpdateWorkflow.this.states.getOnlineProcessor(), list2);
                if (z) {
                    AccessoryUpdateWorkflow.this.waitingForReconnect = true;
                } else {
                    AccessoryUpdateWorkflow.this.checkSoftwareUpdate();
                }
            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, List<WhitelistAccessoryRequirement> list2, MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    /**
     * Unlike applyFirmware, no items are recorded here; the software items come from the default
     * or from the whitelist in applyWhitelist.
     */
    private void applySoftware(List<WhitelistAccessoryRequirement> list) {
        this.accessory.getSystemModule().setSoftware(list, new SystemSetSoftwareListener() {
            @Override
            public void success(PaymentAccessory paymentAccessory, List<WhitelistAccessoryRequirement> list2, boolean z) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE);
                AccessoryUpdateWorkflow.this.states.getOfflineProcessor().setChecked(true);
                if (z) {
                    AccessoryUpdateWorkflow.this.waitingForReconnect = true;
                } else {
                    AccessoryUpdateWorkflow.this.checkSecurityUpdate();
                }
            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, List<WhitelistAccessoryRequirement> list2, MposError error) {
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    /**
     * After a successful set without a reconnect, fetchConfiguration reads back what the device
     * now holds.
     */
    private void applyConfiguration(List<WhitelistAccessoryRequirement> list) {
        this.accessory.getSystemModule().setConfiguration(list, new SystemSetConfigurationListener() {
            @Override
            public void success(Accessory accessory, List<WhitelistAccessoryRequirement> list2, boolean z) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION);
                AccessoryUpdateWorkflow.this.states.getFallbackProcessor().setChecked(true);
                if (z) {
                    AccessoryUpdateWorkflow.this.waitingForReconnect = true;
                } else {
                    AccessoryUpdateWorkflow.this.fetchConfiguration();
                }
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                Objects.toString(error);
                AccessoryUpdateWorkflow.this.finishWithError(error);
            }
        });
    }

    private void onPaymentDeviceFailure(PaymentAccessory paymentAccessory, MposError error) {
        finishWithError(error);
    }

    /**
     * Maps each requirement to an item of name, version, sha256 and signature text, keeping the
     * list order. An empty list gives an empty array rather than null, so applyWhitelist then adds
     * no default item for that component.
     */
    private void fillConfigurationItems(ComponentUpdateState componentUpdateState, List<WhitelistAccessoryRequirement> list) {
        ConfigurationItem[] configurationItemArr = new ConfigurationItem[list.size()];
        int i = 0;
        for (WhitelistAccessoryRequirement whitelistAccessoryRequirement : list) {
            // The array is sized to the list, so the index stays within its length.
            int i2 = i + 1;
            configurationItemArr[i] = new ConfigurationItem(whitelistAccessoryRequirement.getName(), whitelistAccessoryRequirement.getVersion(), whitelistAccessoryRequirement.getSha256(), whitelistAccessoryRequirement.getSignature() != null ? new String(whitelistAccessoryRequirement.getSignature()) : null);
            i = i2;
        }
        componentUpdateState.setItems(configurationItemArr);
    }

    /**
     * For example, generic and SRED READY with PIN not ready gives {GENERIC, SRED}; when none is
     * READY the allowed set is empty.
     */
    private void applyEncryptionState(CardProcessingOptions cardProcessingOptions, EncryptionDetails encryptionDetails) {
        EnumSet noneOf = EnumSet.noneOf(CardProcessingOptions.CardDataType.class);
        if (encryptionDetails.getGenericState() == EncryptionDetailsState.READY) {
            noneOf.add(CardProcessingOptions.CardDataType.GENERIC);
        }
        if (encryptionDetails.getPinState() == EncryptionDetailsState.READY) {
            noneOf.add(CardProcessingOptions.CardDataType.PIN);
        }
        if (encryptionDetails.getSredState() == EncryptionDetailsState.READY) {
            noneOf.add(CardProcessingOptions.CardDataType.SRED);
        }
        cardProcessingOptions.setAllowedTypes(noneOf);
    }

    /**
     * Records on the requirement that no update is available, sets the flag that
     * checkUpdatesIfConnected consults, then finishes as a success.
     */
    private void finishWithoutUpdate() {
        this.noUpdateAvailable = true;
        this.accessory.getUpdateRequirement().setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE);
        finishWithSuccess();
    }

    /**
     * The listener field is cleared before the call, so a second failure path cannot notify twice.
     */
    private void notifyUpdateFailure(MposError error) {
        if (this.listener != null) {
            AccessoryUpdateListener accessoryUpdateListener = this.listener;
            this.listener = null;
            accessoryUpdateListener.onAccessoryUpdateFailure(this.accessory, error);
        }
    }

    @Override
    public boolean canBeAborted() {
        // Always false; abort below reports failure through the callback and does nothing when the
        // callback is null.
        return false;
    }

    @Override
    public void abort(AbortCallback callback) {
        if (callback != null) {
            callback.failure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"));
        }
    }

    /**
     * A disconnect fails a running run only when no reconnect is expected, and then stops listening
     * for reconnects. Unlike finishWithError, this leaves the accessory state unchanged.
     */
    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        // A null listener means the run has already reported its result or was never started.
        if (this.waitingForReconnect || this.listener == null) {
            return;
        }
        BusProvider.getInstance().unregister(this);
        notifyUpdateFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update"));
    }
}
