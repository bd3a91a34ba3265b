/*
 * Drives a Miura card reader through a communication module. startConnection connects on a
 * background thread. When the link reports CONNECTED, a chain of asynchronous callbacks
 * initializes the device, reads its details, derives features from its software version and
 * fetches encryption state. The chain then attaches status, battery, card, key and interaction
 * listeners, shows the idle screen and completes the pending start listener. handleQueuedData
 * assembles incoming bytes into frames and dispatches each response to handlers held in a shared
 * deque, newest first. PIN events set two flags that later decide the NFC cardholder verification
 * result, and whitelist checks compare required software, firmware and configuration with what the
 * device reports.
 */
package io.mpos.accessories.miura;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessorySoftwareVersion;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.interaction.MotoComponent;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.modules.MiuraCardProcessingModule;
import io.mpos.accessories.miura.modules.MiuraDisplayModule;
import io.mpos.accessories.miura.modules.MiuraInteractionModule;
import io.mpos.accessories.miura.modules.MiuraLogModule;
import io.mpos.accessories.miura.modules.MiuraSecurityModule;
import io.mpos.accessories.miura.modules.MiuraStatusModule;
import io.mpos.accessories.miura.modules.MiuraSystemModule;
import io.mpos.accessories.miura.obfuscated.CardholderVerificationTlv;
import io.mpos.accessories.miura.obfuscated.MiuraReadCardComponent;
import io.mpos.accessories.miura.obfuscated.MiuraInteractionComponent;
import io.mpos.accessories.miura.obfuscated.DelegatingMotoComponent;
import io.mpos.accessories.miura.obfuscated.MiuraTippingAccessoryComponent;
import io.mpos.accessories.miura.obfuscated.MiuraTippingComponent;
import io.mpos.accessories.miura.obfuscated.MacDataTlv;
import io.mpos.accessories.miura.obfuscated.MaskedPanTlv;
import io.mpos.accessories.miura.obfuscated.MaskedTrack2EquivalentTlv;
import io.mpos.accessories.miura.obfuscated.MaskedNfcTrack2Tlv;
import io.mpos.accessories.miura.obfuscated.OnlinePinBlockTlv;
import io.mpos.accessories.miura.obfuscated.OnlinePinBlockTlv2;
import io.mpos.accessories.miura.obfuscated.SredDataTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialNumberTlv;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.mpivipa.MpiVipaChainedMessageReader;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflow;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.GenericEmvExtractor;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.IsoBlockFrame;
import io.mpos.transactions.TransactionState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Each callback chain reports through a single SuccessFailureListener. Any failure at any step
 * goes straight to that listener and the remaining steps are skipped.
 */
public class MiuraPaymentAccessory extends AbstractPaymentAccessory {
    /**
     * Public threshold for other classes, equal to minimumSoftwareVersion.
     */
    public static final MiuraAccessorySoftwareVersion MPI_VERSION_EXTENDED_DEVICE_INFO = new MiuraAccessorySoftwareVersion("1-30");
    private static final String TAG = "MiuraPaymentAccessory";
    /**
     * Below this version, applyModelFeatures returns early, so no NFC feature and no
     * model-specific requirement is added.
     */
    private static final MiuraAccessorySoftwareVersion minimumSoftwareVersion = new MiuraAccessorySoftwareVersion("1-30");
    /**
     * At or above this version updatePaymentAccessoryFeatures adds the second-tap feature; one
     * exact version string also qualifies there.
     */
    private static final MiuraAccessorySoftwareVersion secondTapVersion = new MiuraAccessorySoftwareVersion("1-59");
    /**
     * supportsUTF8 compares the parsed device version against this threshold.
     */
    private static final MiuraAccessorySoftwareVersion utf8Version = new MiuraAccessorySoftwareVersion("1-26");
    /**
     * configurationUpdateRequired only checks requirements whose lowercased name ends with one of
     * these suffixes. The check has no dot, so for example "emv.cfg" matches and so does any name
     * ending in "txt".
     */
    private static final List<String> configurationFileExtensions = Arrays.asList("cfg", "txt");
    /**
     * At or above this version updatePaymentAccessoryFeatures adds SCA online PIN support.
     */
    private static final MiuraAccessorySoftwareVersion onlinePinVersion = new MiuraAccessorySoftwareVersion("1-29");
    /**
     * Decides whether a contactless CVM result of CVM_NOT_AVAILABLE maps to NONE (at or above) or
     * SIGNATURE (below).
     */
    private static final MiuraAccessorySoftwareVersion noCvmVersion = new MiuraAccessorySoftwareVersion("1-51");
    /**
     * Held from startConnection until finishStart, which clears it before calling it, so the
     * connect result is delivered at most once.
     */
    private SuccessFailureListener startListener;
    /**
     * Set by endConnection. On DISCONNECTED, a non-null value marks the disconnect as requested
     * rather than a failed connection attempt.
     */
    private SuccessFailureListener endListener;
    /**
     * Keeps partial data between handleQueuedData calls, so a frame split across several reads is
     * completed later.
     */
    private IsoBlockFrameReader frameReader = new IsoBlockFrameReader();
    /**
     * Turns a complete frame into the frame to dispatch. A null result means there is nothing to
     * dispatch yet.
     */
    private MpiVipaChainedMessageReader messageReader = new MpiVipaChainedMessageReader();
    /**
     * True between the first digit event and PIN_OK, PIN_ENTRY_COMPLETED or PIN_ENTRY_ERROR;
     * decides STARTED versus UPDATED in toPinInformation.
     */
    private boolean pinEntryInProgress = false;
    /**
     * Set only by a PIN_OK event and read when the NFC verification method is derived. Cleared
     * when a new PIN entry starts and before each transaction.
     */
    private boolean offlinePinVerified = false;
    /**
     * Registered response handlers in insertion order. All changes and the dispatch loop
     * synchronize on this deque.
     */
    private final Deque<MiuraResponseHandler> chainHandlers;
    /**
     * Shared by the MOTO and tipping components built in the constructor. These four components
     * are what getAccessoryComponent returns.
     */
    private MiuraInteractionComponent interactionComponent;
    private MotoComponent motoComponent;
    private TippingAccessoryComponent tippingComponent;
    private CardComponent cardComponent;

    /**
     * Needs mAccessoryDetails and mAccessoryType already refreshed by loadSystemInformation.
     * Example: an M010 at or above the minimum version gains NFC plus two requirements, an M007
     * gains only NFC, and any model below the minimum gains nothing.
     */
    private void applyModelFeatures() {
        AccessorySoftwareVersion currentVersion = getParsedSoftwareVersion();
        AccessorySoftwareVersion requiredVersion = minimumSoftwareVersion;

        if (currentVersion.isLowerThan(requiredVersion)) {
            Log.d(TAG, "MPI version " + mAccessoryDetails.getSoftwareVersion() + " is below the required minimum version " + requiredVersion);
            return;
        }

        Log.t(TAG, String.format("MPI version %s is equal or above the required minimum %s", mAccessoryDetails.getSoftwareVersion(), requiredVersion));

        if (mAccessoryType == AccessoryType.MIURA_M007 || mAccessoryType == AccessoryType.MIURA_M010) {
            this.mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.NFC);
        }

        if (mAccessoryType == AccessoryType.MIURA_M010) {
            this.mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION);
            this.mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND);
        }
    }

    /**
     * Added on every successful information load, whatever the model or version.
     */
    private void addMotoAbortRequirement() {
        mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY);
    }

    /**
     * Runs on a background thread via startConnection. Success is ignored here because the start
     * completes later through connectionStateChanged(CONNECTED). A failure callback or a thrown
     * exception ends the start at once with an error. Returns null only to fit the callable
     * lambda.
     */
    private Object connectModule() {
        try {
            mCommunicationModule.connect(this, new SuccessFailureListener() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFailure(MposError mposError) {
                    finishStart(mposError);
                }
            });
        } catch (Exception e) {
            finishStart(new DefaultMposError(e));
        }
        return null;
    }

    /**
     * Fifth step of the attach chain: status, battery, card, key press, interaction, then idle
     * screen. Only success moves on to the next step.
     */
    private void attachKeyPressListener(final SuccessFailureListener listener) {
        statusModule.attachToKeyPressedUpdates(new AccessoryKeyUpdateListener() {
            @Override
            public void update(Accessory accessory, AccessoryKeyEvent event) {
                // Key presses are only re-posted on the event bus; no state here changes.
                BusProvider.getInstance().post(new AccessoryKeyPressedBusEvent(accessory, event));
            }

            @Override
            public void success(Accessory accessory) {
                attachInteractionListener(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Sixth attachment step. Its update callback turns PIN interaction events into PIN display
     * updates on the bus.
     */
    private void attachInteractionListener(final SuccessFailureListener listener) {
        statusModule.attachToInteractionEventsUpdates(new AccessoryInteractionUpdateEventListener() {
            @Override
            public void update(Accessory accessory, final AccessoryInteractionUpdateEvent event, int digitCount) {
                // Completed and error events end here without a display update and without passing
                // through toPinInformation.
                if (AccessoryInteractionUpdateEvent.PIN_ENTRY_COMPLETED.equals(event)
                    || AccessoryInteractionUpdateEvent.PIN_ENTRY_ERROR.equals(event))  {
                    return;
                }

                // For a charge or refund running on the NFC interface, the workflow is moved to
                // AWAITING_PIN before the display update is posted. This happens for every event
                // that reaches this point, PIN_OK included.
                if (getWorkflowInteraction() instanceof DefaultTransactionWorkflow) {
                    DefaultTransactionWorkflow defaultTransactionWorkflow = (DefaultTransactionWorkflow)getWorkflowInteraction();
                    if (defaultTransactionWorkflow.getWorkflowInteraction() instanceof PaymentChargeRefundWorkflow) {
                        PaymentChargeRefundWorkflow workflow = (PaymentChargeRefundWorkflow)defaultTransactionWorkflow.getWorkflowInteraction();
                        if (workflow.getSelectedInterface() != null && workflow.getSelectedInterface() == AbstractCardProcessingModule.ActiveInterface.NFC) {
                            workflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT, TransactionState.AWAITING_PIN);
                        }
                    }
                }
                // toPinInformation changes the PIN flags, so the order in which events arrive
                // decides the reported status.
                PinInformation pinInformation = toPinInformation(event, digitCount);
                BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(null,
                        DisplayUpdateType.PIN,
                        new DefaultPINDisplayUpdateSupport(accessory, pinInformation)));
            }

            @Override
            public void success(Accessory accessory) {
                showIdleScreen(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Last step of the setup chain. The listener receives a null result only after the device
     * confirms the idle screen.
     */
    private void showIdleScreen(final SuccessFailureListener listener) {
        displayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                listener.onSuccess(null);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * First attachment step, started once encryption status is known. Accessory state changes are
     * only forwarded to the bus.
     */
    private void attachStatusListener(final SuccessFailureListener listener) {
        statusModule.attachToAccessoryStatusUpdates(new AccessoryStatusUpdateListener() {
            @Override
            public void update(Accessory accessory, AccessoryState state) {
                BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(accessory, state));
            }

            @Override
            public void success(Accessory accessory) {
                attachBatteryListener(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * The initial battery state and level from success are stored before moving on, and later
     * updates overwrite both before posting. getters therefore reflect the latest report.
     */
    private void attachBatteryListener(final SuccessFailureListener listener) {
        statusModule.attachToBatteryStatusUpdates(new AccessoryBatteryStatusUpdateListener() {
            @Override
            public void update(Accessory accessory, AccessoryBatteryState state, int level) {
                mAccessoryBatteryState = state;
                mBatteryLevel = level;
                BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(accessory, state, level));
            }

            @Override
            public void success(Accessory accessory, AccessoryBatteryState state, int level) {
                mAccessoryBatteryState = state;
                mBatteryLevel = level;
                attachCardListener(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * The initial card event sets mCardPresent only when it is INSERTED.
     */
    private void attachCardListener(final SuccessFailureListener listener) {
        statusModule.attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void update(Accessory accessory, AccessoryCardEvent event) {
                // Only INSERTED and REMOVED change mCardPresent. Every event, including any other
                // kind, is still posted.
                switch (event) {
                    case INSERTED:
                        mCardPresent = true;
                        break;
                    case REMOVED:
                        mCardPresent = false;
                        break;
                }
                BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(accessory, event));
            }

            @Override
            public void success(Accessory accessory, AccessoryCardEvent event) {
                mCardPresent = AccessoryCardEvent.INSERTED == event;
                attachKeyPressListener(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Parses the current details on every call, so the result follows any later change to
     * mAccessoryDetails.
     */
    private MiuraAccessorySoftwareVersion getParsedSoftwareVersion() {
        return new MiuraAccessorySoftwareVersion(mAccessoryDetails.getSoftwareVersion());
    }

    /**
     * Example sequence: a digit event gives STARTED, a second gives UPDATED, and PIN_OK gives
     * COMPLETED and sets offlinePinVerified. A later digit event starts a new entry, gives STARTED
     * and clears offlinePinVerified again. Any event not listed leaves the status null. The
     * returned information always carries PinType.ANY and the given digit count.
     */
    private PinInformation toPinInformation(AccessoryInteractionUpdateEvent event, int digitCount) {
        PinInformationStatus status = null;
        switch (event) {
            case UNKNOWN:
            case PIN_DIGITS_CHANGED:
                if (!pinEntryInProgress) {
                    status = PinInformationStatus.STARTED;
                    pinEntryInProgress = true;
                    offlinePinVerified = false;
                } else {
                    status = PinInformationStatus.UPDATED;
                }
                break;
            case PIN_LAST_TRY:
                status = PinInformationStatus.LAST_TRY;
                break;
            case PIN_INCORRECT:
                status = PinInformationStatus.INCORRECT;
                break;
            case PIN_OK:
                status = PinInformationStatus.COMPLETED;
                pinEntryInProgress = false;
                offlinePinVerified = true;
                break;
            case PIN_ENTRY_COMPLETED:
            case PIN_ENTRY_ERROR:
                status = PinInformationStatus.UPDATED;
                pinEntryInProgress = false;
        }
        return new DefaultPinInformation(status, PinInformation.PinType.ANY, digitCount);
    }

    /**
     * Stores the encryption details, then starts the listener attachments. The three states read
     * here are only logged.
     */
    private void fetchEncryptionStatus(final SuccessFailureListener listener) {
        securityModule.getEncryptionStatus(new EncryptionGetStatusListener() {
            @Override
            public void success(Accessory accessory, EncryptionDetails encryptionDetails) {
                mEncryptionDetails = encryptionDetails;
                EncryptionDetailsState generic = mEncryptionDetails.getGenericState();
                EncryptionDetailsState sred = mEncryptionDetails.getSredState();
                EncryptionDetailsState pin = mEncryptionDetails.getPinState();
                Log.d(TAG, "Encryptions state (generic/sred/pin): " + generic + "/" + sred + "/" + pin);
                attachStatusListener(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * The handler's class string, used only to join descriptions when several handlers accept one
     * response.
     */
    private static String describeHandler(MiuraResponseHandler handler) {
        return handler.getClass().toString();
    }

    /**
     * Aborts every registered handler before emptying the deque. Runs in the constructor on an
     * empty deque and on each disconnect-like state change.
     */
    private void clearChainHandlers() {
        synchronized (chainHandlers) {
            for (MiuraResponseHandler handler : chainHandlers) {
                handler.abortTransaction();
            }
            chainHandlers.clear();
        }
        Log.d(TAG, "chainHandlers-1 size " + chainHandlers.size());
    }

    /**
     * Clears startListener before calling it, so a second completion, for example a late connect
     * failure after setup, is ignored. A null error reports success with a null result.
     */
    private void finishStart(MposError error) {
        if (startListener == null) {
            return;
        }
        SuccessFailureListener listener = startListener;
        startListener = null;
        if (error == null) {
            listener.onSuccess(null);
        } else {
            listener.onFailure(error);
        }
    }

    /**
     * An UNKNOWN type from the device keeps the previous type, initially MIURA_SHUTTLE. The
     * details must be a DefaultAccessoryDetails, or the cast throws. The version-based feature
     * updates run after the details are replaced and before the encryption fetch continues the
     * chain.
     */
    private void loadSystemInformation(final SuccessFailureListener listener) {
        systemModule.getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType) {
                mAccessoryDetails = accessoryDetails;
                if (!AccessoryType.UNKNOWN.equals(accessoryType)) {
                    MiuraPaymentAccessory.this.mAccessoryType = accessoryType;
                }
                ((DefaultAccessoryDetails) mAccessoryDetails).setAccessoryType(MiuraPaymentAccessory.this.mAccessoryType);
                updatePaymentAccessoryFeatures();
                applyModelFeatures();
                addMotoAbortRequirement();
                fetchEncryptionStatus(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Same one-shot pattern as finishStart, but passes the disconnect result on success.
     */
    private void finishEnd(Object result, MposError error) {
        if (endListener == null) {
            return;
        }
        SuccessFailureListener listener = endListener;
        endListener = null;
        if (error == null) {
            listener.onSuccess(result);
        } else {
            listener.onFailure(error);
        }
    }

    /**
     * Starts with a Shuttle type, a base feature set and details with all values null until
     * loadSystemInformation replaces them. Version-dependent features are added only after the
     * device reports its software version.
     */
    public MiuraPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);

        mAccessoryType = AccessoryType.MIURA_SHUTTLE;
        mAccessoryFamily = AccessoryFamily.MIURA_MPI;
        mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);

        // A mutable EnumSet, because later version checks add features to it in place.
        mPaymentAccessoryFeatures =
                EnumSet.of(PaymentAccessoryFeatures.MAGNETIC_STRIPE,
                        PaymentAccessoryFeatures.ICC,
                        PaymentAccessoryFeatures.EMV_KERNEL,
                        PaymentAccessoryFeatures.SRED_ENCRYPTION,
                        PaymentAccessoryFeatures.KEYPAD,
                        PaymentAccessoryFeatures.DISPLAY,
                        PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                        PaymentAccessoryFeatures.OFFLINE_PIN,
                        PaymentAccessoryFeatures.REFUND);

        mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.KEY_GENERATION;


        // The deque must exist before clearChainHandlers, which locks on it.
        chainHandlers = new ArrayDeque<>();
        clearChainHandlers();

        // Each module gets this accessory, and handlers created on its behalf come back through
        // addAndSetupChainHandler and removeChainHandler.
        this.systemModule = new MiuraSystemModule(this);
        this.cardProcessingModule = new MiuraCardProcessingModule(this);
        this.interactionModule = new MiuraInteractionModule(this);
        this.statusModule = new MiuraStatusModule(this);
        this.displayModule = new MiuraDisplayModule(this);
        this.securityModule = new MiuraSecurityModule(this);
        this.logModule = new MiuraLogModule(this);

        this.interactionComponent = new MiuraInteractionComponent(this);
        // MOTO and tipping both act through the single interaction component, so they share its
        // device state.
        this.motoComponent = new DelegatingMotoComponent(this.interactionComponent);
        this.tippingComponent = new MiuraTippingComponent(new MiuraTippingAccessoryComponent(this, this.interactionComponent));
        this.cardComponent = new MiuraReadCardComponent(this);
    }

    /**
     * Registers the handler before execute runs, so a response arriving during execution can
     * already be dispatched to it. execute runs outside the lock.
     */
    public void addAndSetupChainHandler(MiuraResponseHandler handler) {
        Log.d(TAG, "adding handler to chainHandlers " + handler);

        synchronized (chainHandlers) {
            chainHandlers.add(handler);
        }

        handler.execute();

        Log.d(TAG, "chainHandlers-3 size " + chainHandlers.size());
    }

    /**
     * Example: a required "EMV.cfg" at version "2" with a current item "EMV.cfg" at "1" returns
     * true, and a missing item also returns true. The extension check is lowercased, but the name
     * match is exact and case-sensitive. If names repeat, the last matching item wins. Versions
     * compare ignoring case.
     */
    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory) {
        if (whitelistAccessory.getRequiredConfiguration() == null) {
            return false;
        }

        Log.d(TAG, "checking accessory configuration, my current config: " + mCurrentConfiguration);
        Log.d(TAG, "configuration requirements: " + whitelistAccessory.getRequiredConfiguration());

        for (WhitelistAccessoryRequirement requirement : whitelistAccessory.getRequiredConfiguration()) {
            String applicationPackageLower = requirement.getName().toLowerCase();
            for (String configurationFileExtension : configurationFileExtensions) {
                if (applicationPackageLower.endsWith(configurationFileExtension)) {
                    ConfigurationItem currentConfigurationItem = null;
                    for (ConfigurationItem item : mCurrentConfiguration) {
                        if (requirement.getName().equals(item.getName())) {
                            currentConfigurationItem = item;
                        }
                    }
                    if (currentConfigurationItem == null) {
                        Log.d(TAG, "configuration update required (1): " + requirement.getName());
                        return true;
                    }
                    if (!currentConfigurationItem.getVersion().equalsIgnoreCase(requirement.getVersion())) {
                        Log.d(TAG, "configuration update required (2): " + requirement.getName() + ", version: " + requirement.getVersion());
                        return true;
                    }
                    // Stops trying further extensions once one has matched and its item is up to
                    // date.
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Static and stateless. Each tag is found by its first occurrence only. The masked PAN tag is
     * read first; NFC track 2 then overwrites PAN, masked track 2 and expiry without condition.
     * The track 2 equivalent tag fills only fields that are still null. Example: a list holding
     * only the track 2 equivalent gets PAN, masked track 2, raw value and expiry all from it.
     */
    public static IccInformation extractIccInformationFromIccData(ArrayList<TlvObject> list) {
        IccInformation info = new IccInformation();

        /* read generic EMV fields */
        GenericEmvExtractor.extractGenericDataToIccInformation(info, list);

        /* read Miura masked pan */
        PrimitiveTlv maskedPanTlv = TLVHelper.findFirstPrimitiveItemInArray(MaskedPanTlv.TAG, list);
        if (maskedPanTlv != null) {
            MaskedPanTlv parsed = MaskedPanTlv.fromTlv(maskedPanTlv);
            // miura doesn't return masked account number
            String maskedAccountNumber = CardHelper.maskAccountNumber(parsed.getValueAsString());
            info.setMaskedAccountNumber(maskedAccountNumber);
        }

        PrimitiveTlv sredData = TLVHelper.findFirstPrimitiveItemInArray(SredDataTlv.TAG, list);
        if (sredData != null) {
            sredData = SredDataTlv.parse(sredData);
            info.setSredData(((SredDataTlv) sredData).getValueAsString());
        }

        // One key serial number serves both the SRED and the MAC fields.
        PrimitiveTlv sredKsn = TLVHelper.findFirstPrimitiveItemInArray(SredKeySerialNumberTlv.TAG, list);
        if (sredKsn != null) {
            sredKsn = SredKeySerialNumberTlv.parse(sredKsn);
            info.setSredKSN(((SredKeySerialNumberTlv) sredKsn).getValueAsString());
            info.setMacKSN(((SredKeySerialNumberTlv) sredKsn).getValueAsString());
        }

        // PIN block, PIN key serial number and MAC data are kept as hex text of the raw tag bytes,
        // with no further parsing.
        PrimitiveTlv pinData = TLVHelper.findFirstPrimitiveItemInArray(OnlinePinBlockTlv.TAG, list);
        if (pinData != null) {
            info.setPinData(ByteHelper.toHexShortString(pinData.getValue()));
        }

        PrimitiveTlv pinKsn = TLVHelper.findFirstPrimitiveItemInArray(OnlinePinBlockTlv2.TAG, list);
        if (pinKsn != null) {
            info.setPinKSN(ByteHelper.toHexShortString(pinKsn.getValue()));
        }

        PrimitiveTlv macData = TLVHelper.findFirstPrimitiveItemInArray(MacDataTlv.TAG, list);
        if (macData != null) {
            info.setMacData(ByteHelper.toHexShortString(macData.getValue()));
        }

        /* set information from NFC */
        PrimitiveTlv maskedNfcTrack2Tlv = TLVHelper.findFirstPrimitiveItemInArray(MaskedNfcTrack2Tlv.TAG, list);
        if (maskedNfcTrack2Tlv != null) {
            MaskedNfcTrack2Tlv parsed = MaskedNfcTrack2Tlv.fromTlv(maskedNfcTrack2Tlv);
            String nfcTrack2 = parsed.getValueAsString();
            info.setMaskedAccountNumber(CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(nfcTrack2)));
            info.setMaskedTrack2(CardHelper.maskTrack2Data(nfcTrack2));
            info.setExpirationDate(CardHelper.parseExpiryDateFromTrack2(nfcTrack2));
        }

        /* set information from the track 2 equivalent data, only where not already set */
        PrimitiveTlv de57Tlv = TLVHelper.findFirstPrimitiveItemInArray(MaskedTrack2EquivalentTlv.TAG, list);
        if (de57Tlv != null) {
            MaskedTrack2EquivalentTlv parsed = MaskedTrack2EquivalentTlv.fromTlv(de57Tlv);

            String de57 = parsed.getValueAsString();
            String de57MaskedPan = CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(de57));
            if (info.getMaskedAccountNumber() == null) {
                info.setMaskedAccountNumber(de57MaskedPan);
            }

            String de57maskedTrack2 = CardHelper.maskTrack2Data(de57);
            if (info.getMaskedTrack2() == null) {
                info.setMaskedTrack2(de57maskedTrack2);
            }

            if (info.getRawMaskedTrack2Equivalent() == null) {
                info.setRawMaskedTrack2Equivalent(parsed.getValue());
            }

            String de57Expiry = CardHelper.parseExpiryDateFromTrack2(de57);
            if (info.getExpirationDate() == null) {
                info.setExpirationDate(de57Expiry);
            }

        }

        return info;
    }

    /**
     * Example: a one-byte tag value that maps to OFFLINE_PIN_ENCIPHERED gives
     * PIN_OFFLINE_ENCIPHERED. A value of any other length counts as CVM_NOT_AVAILABLE and gives
     * NONE or SIGNATURE depending on the device version. With no tag, the result depends on
     * whether a PIN_OK arrived since the last reset.
     */
    public PaymentDetailsCustomerVerificationDetailed extractNfcCustomerVerificationDetailedFromIccData(ArrayList<TlvObject> tlvs) {
        PrimitiveTlv existingCardholderVerificationTlv = TLVHelper.findFirstPrimitiveItemInArray(CardholderVerificationTlv.TAG, tlvs);

        if (existingCardholderVerificationTlv == null) {
            //no cardholder verification tag: signature, combined with offline PIN if it was verified
            if (offlinePinVerified) {
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
            }
            return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        // fromTlv can yield null here, and the else branch below handles that in the same way as a
        // missing tag.
        CardholderVerificationTlv existingParsed = CardholderVerificationTlv.fromTlv(existingCardholderVerificationTlv);

        // map the CVM method reported by the accessory
        if (existingParsed != null) {
            byte[] value = existingParsed.getValue();
            CardholderVerificationTlv.CvmMethod theMethod = CardholderVerificationTlv.CvmMethod.CVM_NOT_AVAILABLE;
            if (value != null && value.length == 1) {
                theMethod = CardholderVerificationTlv.CvmMethod.fromCode(value[0]);
            }

            switch (theMethod) {
                case ONLINE_PIN_ENCIPHERED:
                    return PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
                case NO_CVM:
                case NO_CVM_2:
                    return PaymentDetailsCustomerVerificationDetailed.NONE;
                case OFFLINE_PIN_PLAINTEXT:
                    return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT;
                case OFFLINE_PIN_ENCIPHERED:
                    return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED;
                case CVM_NOT_AVAILABLE:

                    if (getParsedSoftwareVersion().isGreaterThanOrEqualTo(noCvmVersion)) {
                        return PaymentDetailsCustomerVerificationDetailed.NONE;
                    } else {
                        return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
                    }

                case CUSTOMER_DEVICE_CVM:
                    return PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
                default:
                    return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
            }
        } else {
            //cardholder verification tag not valid: signature, combined with offline PIN if it was verified
            if (offlinePinVerified) {
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
            }
            return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }
    }

    /**
     * CONNECTED runs initialize, then loadSystemInformation and the rest of the chain. Only when
     * all of that succeeds are the communication module and the superclass told, and the start
     * listener succeeds. A setup failure fails the start listener and never notifies the
     * superclass. Any state not listed is ignored.
     */
    @Override
    public void connectionStateChanged(AccessoryConnectionState connectionState) {
        // Read only for the log line.
        AccessoryConnectionState oldConnectionState = this.getConnectionState();

        Log.d(TAG, "connectionStateChanged oldState/newState: " + oldConnectionState + "/" + connectionState);

        final MiuraPaymentAccessory miuraAccessory = this;

        switch (connectionState) {
            case CONNECTED:
                final SuccessFailureListener setupListener = new SuccessFailureListener() {
                    @Override
                    public void onSuccess(Object result) {
                        miuraAccessory.mCommunicationModule.accessorySetupCompleted();
                        miuraAccessory.finishStart(null);
                        MiuraPaymentAccessory.super.connectionStateChanged(connectionState);
                    }

                    @Override
                    public void onFailure(MposError mposError) {
                        miuraAccessory.finishStart(mposError);
                    }
                };
                Log.i(TAG, "setting up device after reconnect");
                systemModule.initialize(new SystemInitializeListener() {
                    @Override
                    public void success(Accessory accessory) {
                        miuraAccessory.loadSystemInformation(setupListener);
                    }

                    @Override
                    public void failure(Accessory accessory, MposError error) {
                        setupListener.onFailure(error);
                    }
                });
                break;

            // A requested disconnect completes endListener and returns without clearing handlers
            // or notifying the superclass. Otherwise a pending start fails, or nothing happens
            // when no start is pending, and the remaining steps run.
            case DISCONNECTED:
                internal_notifyFullyDisconnected();
                if (endListener != null) {
                    finishEnd(null, null);
                    return;
                } else {
                    finishStart(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory was disconnected while trying to connect to it"));
                }
                // falls through: a failed connection attempt also clears the handlers
            case CONFIGURING_COMMUNICATION_LINK:
            case CONNECTED_BUT_UNAVAILABLE:
            case UNKNOWN:
                // Pending handlers are aborted before the superclass learns of the new state.
                clearChainHandlers();
                super.connectionStateChanged(connectionState);
                break;
            
        }



    }

    /**
     * endListener is stored before disconnecting, so either the disconnect callback or the
     * DISCONNECTED state change can complete it, whichever comes first; finishEnd runs the
     * listener once.
     */
    @Override
    protected void endConnection(SuccessFailureListener listener) {
        displayModule.cancelDisplayIdleScreenAfterTimeout();
        endListener = listener;
        mCommunicationModule.disconnect(new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
                finishEnd(result, null);
            }

            @Override
            public void onFailure(MposError mposError) {
                finishEnd(null, mposError);
            }
        });
    }

    /**
     * Only names containing "os-v", after lowercasing, are checked. Example: a required version
     * "7-1" against a device OS "7-0" returns true. The equality check ignores case.
     */
    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        if (whitelistAccessory.getRequiredFirmware() == null) {
            return false;
        }

        Log.d(TAG, "required firmware: " + whitelistAccessory.getRequiredFirmware());

        for (WhitelistAccessoryRequirement requirement : whitelistAccessory.getRequiredFirmware()) {
            String name = requirement.getName().toLowerCase();
            if (name.contains("os-v") && !mAccessoryDetails.getOsVersion().equalsIgnoreCase(requirement.getVersion())) {
                Log.d(TAG, "Firmware update requests " + name + ": " + mAccessoryDetails.getOsVersion() + " != " + requirement.getVersion());
                return true;
            }
        }

        return false;
    }

    /**
     * Any other component type gets null.
     */
    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType type) {
        switch (type) {
            case TIPPING:
                return tippingComponent;
            case INTERACTION:
                return interactionComponent;
            case MOTO:
                return motoComponent;
            case CARD:
                return cardComponent;
        }

        return null;
    }

    /**
     * New bytes go into frameReader. A processing error is logged and any complete frames are
     * still drained. Matching handlers are collected newest first, then each in turn handles the
     * response until it reports that dispatching should stop.
     */
    @Override
    public void handleQueuedData() {
        byte[] data = getCurrentQueuedData();

        try {
            frameReader.process(data);
        } catch (Exception ex) {
            Log.e(TAG, "FrameReader can't process data", ex);
        }

        while (frameReader.hasCompleteFrame()) {
            IsoBlockFrame frame = frameReader.getNextFrame();

            try {
                frame = messageReader.process(frame);
            } catch (Exception ex) {
                Log.e(TAG, "FrameReader can't process frame", ex);
                frame = null;
            }

            if (frame != null) {
                // Parse errors are ignored here, so even a malformed frame yields a response
                // object that handlers may inspect.
                MiuraResponse response = MiuraResponse.parseMagicIgnoreParseErrors(frame);
                Log.d(TAG, "Parsed message " + response);
                Log.d(TAG, "Hex representation: " + ByteHelper.toHexShortString(response.serialize()));

                // The lock is reentrant, so a handler can add or remove handlers on this thread
                // during dispatch. Collecting into a separate list keeps such changes from
                // disturbing the loop.
                synchronized (chainHandlers) {
                    Iterator<MiuraResponseHandler> iterator = chainHandlers.descendingIterator();

                    LinkedList<MiuraResponseHandler> suitableHandlers = new LinkedList<>();
                    while (iterator.hasNext()) {
                        MiuraResponseHandler handler = iterator.next();
                        if (handler.canWrap(response)) {
                            suitableHandlers.add(handler);
                        }
                    }

                    if (suitableHandlers.size() != 0) {

                        for (MiuraResponseHandler handler : suitableHandlers) {
                            Log.i(TAG, "dispatching response to handler " + handler);
                            handler.handleResponse(response);
                            if (!response.shouldContinueDispatching()) {
                                // response consumed, stop dispatching
                                break;
                            }

                        }

                        if (suitableHandlers.size() > 1) {
                            String description = suitableHandlers.stream()
                                    .map(handler -> describeHandler(handler))
                                    .collect(Collectors.joining(",", "", ""));
                        }
                    }


                }

            }
        }
    }

    /**
     * Returns two codes as the ASCII bytes of two-character strings.
     */
    @Override
    public List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs() {
        return Arrays.asList("70".getBytes(), "1A".getBytes());
    }

    /**
     * Removes the first occurrence only and does not call abort, unlike clearChainHandlers.
     */
    public void removeChainHandler(MiuraResponseHandler handler) {
        Log.d(TAG, "removing handler from chainHandlers " + handler);
        synchronized (chainHandlers) {
            chainHandlers.remove(handler);
        }
        Log.d(TAG, "chainHandlers-2 size " + chainHandlers.size());
    }

    /**
     * Without this reset, a PIN_OK from an earlier transaction would keep offlinePinVerified set
     * and change the NFC verification result of the next one.
     */
    @Override
    public void resetGlobalStateBeforeTransaction() {
        this.pinEntryInProgress = false;
        offlinePinVerified = false;
        mCardPresent = false;
        mShowIdleScreenTimerAfterCardRemoval = false;
    }

    /**
     * Only handlers whose requestAbort returns true are removed, and the rest stay registered.
     * They are collected first and then removed together, so the deque is not changed while being
     * iterated.
     */
    @Override
    public void resetModules() {
        Log.d(TAG, "chainHandlers #entries: " + chainHandlers.size());
        synchronized (chainHandlers) {
            List<MiuraResponseHandler> handlersToRemove = new LinkedList<>();
            for (MiuraResponseHandler handler : chainHandlers) {
                if (handler.requestAbort()) {
                    handlersToRemove.add(handler);
                }
            }
            chainHandlers.removeAll(handlersToRemove);
        }
        Log.d(TAG, "chainHandlers-4 size " + chainHandlers.size());
    }

    /**
     * Replaces the details that every version check and update check reads.
     */
    public void setAccessoryDetails(DefaultAccessoryDetails accessoryDetails) {
        mAccessoryDetails = accessoryDetails;
    }

    /**
     * Names containing "mpi-v" but not "conf" are compared with the software version, ignoring
     * case. Names containing "kernel" are compared with the configuration item whose name equals
     * the lowercased requirement name. Example: item hash "ab12" and required version "ab12cd"
     * need no update, but "ff00" does. Other names are ignored.
     */
    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        if (whitelistAccessory.getRequiredSoftware() == null) {
            return false;
        }

        Log.d(TAG, "required software: " + whitelistAccessory.getRequiredSoftware());

        for (WhitelistAccessoryRequirement requirement : whitelistAccessory.getRequiredSoftware()) {
            String applicationPackageLower = requirement.getName().toLowerCase();
            if (applicationPackageLower.contains("mpi-v") && !applicationPackageLower.contains("conf")) {
                if (!mAccessoryDetails.getSoftwareVersion().equalsIgnoreCase(requirement.getVersion())) {
                    Log.d(TAG, "Update Software Requered " + applicationPackageLower + ": " + mAccessoryDetails.getSoftwareVersion() + " != " + requirement.getVersion());
                    return true;
                }
            } else if (applicationPackageLower.contains("kernel")) {
                for (ConfigurationItem item : mCurrentConfiguration) {
                    if (applicationPackageLower.equals(item.getName())) {
                        if (!requirement.getVersion().startsWith(item.getHash())) {
                            Log.d(TAG, "Update Software Requered " + applicationPackageLower + ": " + item.getHash() + " != " + requirement.getVersion());
                            return true;
                        }
                    }
                }
            }

        }


        return false;
    }

    /**
     * Returns at once. connectModule runs on a bolts background thread, and the listener completes
     * later through finishStart.
     */
    @Override
    protected void startConnection(final SuccessFailureListener listener) {
        Log.i(TAG, "connecting to communication module");
        startListener = listener;

        final MiuraPaymentAccessory miuraAccessory = this;

        Task.callInBackground(() -> miuraAccessory.connectModule());

    }

    /**
     * A plain comparison with utf8Version. The result is logged on every call.
     */
    public boolean supportsUTF8() {
        boolean utf8Supported = this.getParsedSoftwareVersion().isGreaterThanOrEqualTo(utf8Version);
        Log.d(TAG, String.format("MPI supports UTF8: %b, MPI version: %s, requires at least: %s", utf8Supported, mAccessoryDetails.getSoftwareVersion(), utf8Version));
        return utf8Supported;
    }

    /**
     * Features are only added, never removed, so repeated reconnects keep what earlier versions
     * enabled. Example: a version at or above secondTapVersion gains both features. The exact
     * string checked below qualifies for second tap, case-insensitively, whatever its parsed
     * order.
     */
    public void updatePaymentAccessoryFeatures() {
        if (getParsedSoftwareVersion().isGreaterThanOrEqualTo(onlinePinVersion)) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT);
        }
        if (getParsedSoftwareVersion().isGreaterThanOrEqualTo(secondTapVersion) || "1-58ad".equalsIgnoreCase(mAccessoryDetails.getSoftwareVersion())) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO);
        }
    }
}
