/*
 * Runs a card-present transaction as a chain of sub-workflows. start stores the transaction and
 * listener, then internalStart chooses the first step from refund support, allowed contactless
 * sources, online mode and accessory features: manual entry, a direct contactless payment, or card
 * detection. Card detection and payment workflows report back through listeners. Detection
 * success, upgrades and alternative cards all lead into startTransactionBasedOnCard, while payment
 * fallbacks return to detection and start-over requests re-evaluate from the top. Control can
 * therefore loop between detection and payment until one outcome is passed to the inherited return
 * methods: approval, decline, abort, failure or action required. The inherited transaction and
 * configuration fields are shared by every step.
 */
package io.mpos.shared.workflows;

import javax.inject.Provider;

import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.core.common.obfuscated.AbstractTransactionWorkflow;
import io.mpos.core.common.obfuscated.CardDetectionWorkflow;
import io.mpos.core.common.obfuscated.DefaultCardDetectionWorkflow;
import io.mpos.core.common.obfuscated.FallbackReason;
import io.mpos.core.common.obfuscated.NoOpTransactionListener;
import io.mpos.core.common.obfuscated.TransactionWorkflowFactory;
import io.mpos.core.common.obfuscated.UpgradeTarget;
import io.mpos.core.common.obfuscated.Workflow;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

/**
 * Must be entered through start, because every other method reads the transaction field that start
 * sets.
 */
public class DefaultTransactionWorkflow extends AbstractTransactionWorkflow {

    private final String TAG = "DefaultTransactionWorkflow";



    /**
     * Held as a provider, not an instance, so every payment step asks it for a new workflow. It
     * may return null, which startTransactionBasedOnCard turns into a failure.
     */
    private final Provider workflowProvider;



    /**
     * Passes the shared collaborators to the base class and keeps only the payment workflow
     * provider itself.
     */
    @Inject
    public DefaultTransactionWorkflow(final TransactionProcessor transactionProcessor,
                                      final Configuration configuration,
                                      final Locale locale,
                                      final TransactionWorkflowFactory transactionWorkflowFactory,
                                      final AbstractImageHelper imageHelper,
                                      final Provider transactionPaymentWorkflowProvider,
                                      final Profiler profiler) {

        super(transactionProcessor, configuration, locale, transactionWorkflowFactory, imageHelper, profiler);
        this.workflowProvider = transactionPaymentWorkflowProvider;
    }

    /**
     * Picks the first step. A refund on an accessory without the REFUND feature fails at once.
     * Details with the MANUAL source skip detection. In every other case the method either starts
     * contactless directly or goes to card detection with a waiting state.
     */
    private void internalStart() {
        final boolean feature_cardPresentRefund_supported = transaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.REFUND);
        if (transaction.getType() == TransactionType.REFUND && !feature_cardPresentRefund_supported) {
            this.returnTransactionFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "This accessory does not support card present refunds."));
            return;
        }

        final ProcessingOptionsContainer processingOptions = configuration.getProcessingOptionsContainer();
        // Allowing either NFC source is enough to count contactless as possible.
        final boolean isContactlessPossible = processingOptions.isSourceAllowed(PaymentDetailsSource.NFC_ICC) || processingOptions.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE);

        boolean isOnlineCapable = transaction.getMode() == TransactionMode.ONLINE;

        boolean accessoryNfcCapable = transaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.NFC);

        // Manual entry needs no card detection, so fresh details carrying only the MANUAL source
        // are merged over the existing ones.
        if (transaction.getPaymentDetails().getSource() == PaymentDetailsSource.MANUAL) {
            final DefaultPaymentDetails defaultPaymentDetails = new DefaultPaymentDetails();
            defaultPaymentDetails.setSource(PaymentDetailsSource.MANUAL);
            startTransactionBasedOnCard(defaultPaymentDetails);
        } else {
            // Stays WAITING_FOR_CARD unless contactless is possible, the accessory has NFC and the
            // mode is ONLINE.
            FallbackReason nextFallbackReason = FallbackReason.WAITING_FOR_CARD;
            if (isContactlessPossible && accessoryNfcCapable && isOnlineCapable) {
                // Example: contactless possible, NFC accessory, ONLINE mode, upgrade screen
                // enabled and manual activation required gives
                // WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE. With the upgrade screen off, the
                // value becomes null and contactless starts without detection.
                if (DefaultProvider.getProviderLocalConfiguration().isShowNFCUpgradeScreen()
                        && this.isManualNfcActivationRequired()
                ) {
                    nextFallbackReason = FallbackReason.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE;
                } else {
                    nextFallbackReason = null;
                }
            }
            // null marks the direct contactless case; any non-null reason becomes the detection
            // state.
            if(nextFallbackReason == null){
                this.startNFCTransaction();
            } else {
                this.detectCardWithState(nextFallbackReason);
            }
        }

    }

    /**
     * True only when the accessory lists MANUAL_NFC_ACTIVATION as a requirement and the processing
     * options include the NFC_ENABLE_REQUIRES_INTERACTION behavior. Both must hold.
     */
    private boolean isManualNfcActivationRequired() {
        final AbstractPaymentAccessory accessory = this.getTransaction().getAccessory();
        final ProcessingOptionsContainer processingOptions = configuration.getProcessingOptionsContainer();
        boolean manualNfcActivationMethodAvailable = accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION);
        boolean notForbiddenToActivate = processingOptions.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.NFC_ENABLE_REQUIRES_INTERACTION);
        return manualNfcActivationMethodAvailable && notForbiddenToActivate;
    }

    /**
     * Casts the transaction's details to DefaultPaymentDetails; details of another class throw
     * ClassCastException.
     */
    private void resetPaymentDetailsSource() {
        ((DefaultPaymentDetails)this.getTransaction().getPaymentDetails()).setSource(PaymentDetailsSource.UNKNOWN);
    }

    /**
     * Handles a start-over request from the payment workflow. A source other than NFC_ICC or
     * NFC_MAGSTRIPE restarts through internalStart unchanged. After a contactless attempt, the
     * source is cleared first. An accessory requiring CONTACTLESS_ONLY_WORKAROUND then goes
     * straight to plain card detection, unless the interface-switch behavior is set.
     */
    private void startOverWithEvaluation() {
        final AbstractPaymentAccessory accessory = this.getTransaction().getAccessory();
        final ProcessingOptionsContainer processingOptions = configuration.getProcessingOptionsContainer();
        final PaymentDetailsSource paymentDetailsSource = this.getTransaction().getPaymentDetails().getSource();
        boolean wasUsingContactless = paymentDetailsSource == PaymentDetailsSource.NFC_ICC || paymentDetailsSource == PaymentDetailsSource.NFC_MAGSTRIPE;
        if (wasUsingContactless) {
            // Cleared before any re-evaluation, so the next step starts without the contactless
            // source.
            this.resetPaymentDetailsSource();
            if (accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND)) {
                final Set<ProcessingOptions.Behavior> accessoryBehaviors = processingOptions.getAccessoryBehaviors();
                // The flag is a negation: detection is used when the interface-switch behavior is
                // absent, and internalStart runs when it is present.
                final boolean useCardDetectionAfterRetry = !accessoryBehaviors.contains(ProcessingOptions.Behavior.NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD);
                if (useCardDetectionAfterRetry) {
                    this.detectCardWithState(FallbackReason.WAITING_FOR_CARD);
                } else {
                    this.internalStart();
                }
            } else {
                this.internalStart();
            }
        } else {
            this.internalStart();
        }
    }

    /**
     * Builds a new card detection workflow on each call, sets its starting state and registers it
     * for abort handling. Its listener maps cancel to abort and failure to failure. Success leads
     * to the payment step, and upgrades lead to contactless.
     */
    private void detectCardWithState(final FallbackReason state) {
        Log.i(TAG, "starting resolve card workflow with state: " + state);

        // waiting for a new card starts without a known card interface
        if (state == FallbackReason.WAITING_FOR_CARD
                || state == FallbackReason.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE
                || state == FallbackReason.WAITING_FOR_CARD_ICC_ONLY
                || state == FallbackReason.INSERT_REQUIRED
                ) {
            // Any state not in this list keeps the source from the earlier attempt.
            this.resetPaymentDetailsSource();
        }

        final CardDetectionWorkflow cardDetectionWorkflow = new DefaultCardDetectionWorkflow(transactionProcessor, configuration, locale,
                transaction, fragmentFactory, getProfiler());
        cardDetectionWorkflow.setState(state);

        // Registered with null as the second argument, whereas the payment workflow is passed in
        // both slots.
        updateAbortInteractionWorkflows(cardDetectionWorkflow, null);

        cardDetectionWorkflow.start(new GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails>() {
            @Override
            public void onOperationCancel(final DefaultTransaction object) {
                returnTransactionAbort();
            }

            @Override
            public void onOperationFailure(final DefaultTransaction object, final MposError error) {
                returnTransactionFailure(error);
            }

            @Override
            public void onOperationSuccess(final DefaultTransaction transaction, final DefaultPaymentDetails detectedCardPaymentDetails) {
                startTransactionBasedOnCard(detectedCardPaymentDetails);
            }

            @Override
            public void onOperationUpgrade(DefaultTransaction object, UpgradeTarget target) {
                // CONTACTLESS starts a normal NFC payment, and CONTACTLESS_CVM_LIMIT_ZERO starts
                // one with the zero CVM limit forced. Any other target is only logged, and no
                // further step is started.
                if (target == UpgradeTarget.CONTACTLESS) {
                    startNFCTransaction();
                } else if (target == UpgradeTarget.CONTACTLESS_CVM_LIMIT_ZERO) {
                    startNFCTransactionCvmLimitZero();
                } else {
                    Log.e(TAG, "got upgrade from detect card without target");
                }
            }
        });

    }

    /**
     * Fresh details with only the NFC_ICC source. startTransactionBasedOnCard merges them over the transaction's
     * details.
     */
    private void startNFCTransaction() {
        final DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
        startTransactionBasedOnCard(paymentDetails);
    }

    /**
     * Same as startNFCTransaction, but also sets forceZeroCvmLimit. Reached only from the
     * CONTACTLESS_CVM_LIMIT_ZERO upgrade.
     */
    private void startNFCTransactionCvmLimitZero() {
        final DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
        paymentDetails.setForceZeroCvmLimit(true);
        startTransactionBasedOnCard(paymentDetails);
    }

    /**
     * Central payment step, reached from manual entry, direct contactless, detection success,
     * upgrades and alternative cards. It merges the given details into the transaction's own
     * details before the workflow starts, so the workflow sees the detected source. Each outcome
     * of the workflow is then mapped back to this workflow's results, to detection, or to
     * start-over.
     */
    private void startTransactionBasedOnCard( 	final DefaultPaymentDetails detectedCardPaymentDetails) {
        Log.i(TAG, "starting payment workflow after card detection");
        ((DefaultPaymentDetails) this.getTransaction().getPaymentDetails()).applyOtherPaymentDetails(detectedCardPaymentDetails);

        // The provider is asked again on every call, and its result is cast to Workflow; an object
        // of another type throws ClassCastException here.
        final Workflow workflow = (Workflow) workflowProvider.get();

        // The transaction is marked ERROR with ERROR_TERMINAL_ERROR before the failure is
        // returned.
        if (workflow == null) {
            transaction.setStatus(TransactionStatus.ERROR);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);

            this.returnTransactionFailure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "no appropriate payment workflow found."));
            return;
        }

        // The payment workflow fills both registration slots.
        updateAbortInteractionWorkflows(workflow, workflow);

        final NoOpTransactionListener listener = new NoOpTransactionListener() {
            @Override
            public void onTransactionAborted(Transaction transaction) {
                returnTransactionAbort();
            }

            @Override
            public void onTransactionApproved(Transaction object) {
                returnTransactionApproval();
            }

            @Override
            public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport actionSupport) {
                returnTransactionActionRequired(action, actionSupport);
            }

            @Override
            public void onTransactionDeclined(Transaction object) {

                // A decline whose transaction status is ERROR is reported as a SERVER_UNAVAILABLE
                // failure; any other status is returned as a normal decline.
                if (object.getStatus() == TransactionStatus.ERROR) {
                    final DefaultMposError error = new DefaultMposError(
                            ErrorType.SERVER_UNAVAILABLE,
                            "Processing gateway was not able to go online for online authorization"
                    );
                    returnTransactionFailure(error);
                } else {
                    returnTransactionDecline();
                }

            }

            @Override
            public void onTransactionFailure(Transaction object, MposError error) {
                Objects.toString(error);
                returnTransactionFailure(error);
            }

            @Override
            public void onTransactionFallback(Transaction transaction, FallbackReason state) {
                // Goes back to card detection with the state chosen by the payment workflow, which
                // can lead here again.
                detectCardWithState(state);
            }

            @Override
            public void onTransactionStartOver(Transaction transaction) {
                startOverWithEvaluation();
            }

            @Override
            public void onTransactionAlternativeCardPresented(final PaymentDetails paymentDetails) {
                // Restarts the payment step with the new card's details, which must be a
                // DefaultPaymentDetails for the cast to succeed.
                startTransactionBasedOnCard((DefaultPaymentDetails) paymentDetails);
            }
        };

        workflow.start(listener);
    }

    /**
     * Transaction and listener must be set before internalStart, which reads the transaction
     * immediately.
     */
    @Override
    public void start(final DefaultTransaction transaction, final TransactionListener listener) {
        this.setTransaction(transaction);
        this.setTransactionListener(listener);
        this.internalStart();
    }



    /**
     * Describes a factory that builds a payment workflow from the shared collaborators plus the
     * transaction.
     */
    public interface TransactionPaymentWorkflowProvider {
        Workflow provide(TransactionProcessor transactionProcessor,
                         Configuration configuration,
                         Locale locale,
                         DefaultTransaction transaction,
                         TransactionWorkflowFactory transactionWorkflowFactory,
                         AbstractImageHelper imageHelper);
    }

}
