/*
 * Drives one card transaction for the integrator as a chain of callbacks. start connects the
 * accessory, and a completed connection triggers registration. The registered transaction gets the
 * accessory attached and a transaction workflow built and started, with this object as its
 * TransactionListener. Connection failures, registration failures, startup exceptions and the
 * workflow's outcome callbacks all funnel into complete, which runs at most once. Each step
 * rebuilds the TransactionProcessDetails snapshot and hands it to the current listener, and the
 * integrator's answers to required actions travel back to the workflow through continueWith.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionIdentificationResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionSignatureResponse;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * A card transaction run for the integrator: connects the accessory, registers the transaction
 * session for it, then drives the transaction workflow built for it and reports every step, every action the
 * workflow needs and the outcome to the process listener. While it runs the tracker counts it as
 * a card process.
 */
public class DefaultTransactionProcess extends AbstractTransactionProcess implements TransactionListener {

    private static final String TAG = "DefaultTransactionProcess";

    /**
     * Registers the transaction once the accessory is connected.
     */
    public interface Registration {
        /**
         * Called once the connection completes with a non-null accessory. The listener receives
         * either the registered transaction, which startWorkflow then runs, or an error that fails
         * the process.
         */
        void register(AccessoryDetails accessoryDetails, TransactionLocalRegistrationService.RegistrationListener listener);
    }

    private final DefaultProvider provider;
    private final DefaultAccessoryModule accessoryModule;
    private final DefaultAccessibilityModule accessibilityModule;
    private final ProcessTracker processTracker;
    private final AccessoryParameters accessoryParameters;
    private final TransactionProcessParameters processParameters;
    private final Registration registration;
    private final Profiler profiler;
    /**
     * These volatile fields are written from accessory, registration and workflow callbacks and
     * read by the getters. Readers copy them to a local first, so one check and the call after it
     * see the same value.
     */
    private volatile TransactionProcessListener listener;
    private volatile DefaultTransaction transaction;
    private volatile Accessory accessory;
    private volatile DefaultTransactionWorkflow workflow;
    private volatile TransactionProcessDetails details;
    /**
     * Set once, under the object's lock, by the first call to complete. Later outcome calls return
     * early, and canBeAborted and requestAbort treat a completed process as not abortable.
     */
    private boolean completed;

    public DefaultTransactionProcess(DefaultProvider provider, DefaultAccessoryModule accessoryModule,
                                     DefaultAccessibilityModule accessibilityModule, ProcessTracker processTracker,
                                     AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters,
                                     Registration registration, TransactionProcessListener listener, Profiler profiler) {
        this.provider = provider;
        this.accessoryModule = accessoryModule;
        this.accessibilityModule = accessibilityModule;
        this.processTracker = processTracker;
        this.accessoryParameters = accessoryParameters;
        this.processParameters = processParameters;
        this.registration = registration;
        this.listener = listener;
        this.profiler = profiler;
        // A starting snapshot, so getDetails returns CONNECTING_TO_ACCESSORY even before start. No
        // transaction exists yet, so it carries no information lines.
        this.details = createDetails(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY,
                TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, null, false);
    }

    @Override
    public void start() {
        // Counted before connecting. complete, which runs at most once, is the only decrement, so
        // each path that ends the process must go through it.
        processTracker.incrementCardProcessOngoing();
        accessoryModule.connectToAccessoryWithoutReconnection(accessoryParameters, new AccessoryConnectListener() {
            @Override
            public void onStatusChanged(AccessoryModule module, Accessory connecting, AccessoryProcessDetails accessoryDetails) {
                // Recorded while still connecting, so getAccessory reports it and a complete
                // during connection can still disconnect it.
                accessory = connecting;
                statusChanged(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
            }

            @Override
            public void onCompleted(AccessoryModule module, Accessory connected, AccessoryProcessDetails accessoryDetails) {
                accessory = connected;
                // Registration needs both a COMPLETED state and an accessory; a COMPLETED state
                // with a null accessory falls through to FAILED.
                if (accessoryDetails.getState() == AccessoryProcessDetailsState.COMPLETED && connected != null) {
                    register();
                } else if (accessoryDetails.getState() == AccessoryProcessDetailsState.ABORTED) {
                    complete(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, null);
                } else {
                    // An error from the connection is passed on; otherwise a generic
                    // ACCESSORY_ERROR is created so the failure always carries an error.
                    MposError error = accessoryDetails.getError() != null ? accessoryDetails.getError()
                            : new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Could not connect to the accessory");
                    complete(TransactionProcessDetailsState.FAILED, TransactionProcessDetailsStateDetails.FAILED, error);
                }
            }
        });
    }

    private void register() {
        // Reported before registration starts. transaction is still null here, so these details
        // carry no information lines and accessibility is not notified.
        statusChanged(TransactionProcessDetailsState.INITIALIZING_TRANSACTION, TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING);
        registration.register(accessory.getAccessoryDetails(), new TransactionLocalRegistrationService.RegistrationListener() {
            @Override
            public void onRegistered(DefaultTransaction registered) {
                startWorkflow(registered);
            }

            @Override
            public void onFailure(MposError error) {
                complete(TransactionProcessDetailsState.FAILED, TransactionProcessDetailsStateDetails.FAILED, error);
            }
        });
    }

    private void startWorkflow(DefaultTransaction registered) {
        try {
            // The cast requires the connected accessory to be an AbstractPaymentAccessory. A
            // ClassCastException is a RuntimeException, so it lands in the catch below as
            // INTERNAL_INCONSISTENCY.
            registered.setAccessory((AbstractPaymentAccessory) accessory);
            registered.setAccessoryDetails(accessory.getAccessoryDetails());
            // This is the only assignment of the field, made after the accessory is attached, so
            // getTransaction returns either null or a transaction with its accessory set.
            transaction = registered;
            // Reported after the transaction is stored, so these details can include information
            // text derived from its status.
            statusChanged(TransactionProcessDetailsState.INITIALIZING_TRANSACTION, TransactionProcessDetailsStateDetails.INITIALIZED);
            TransactionProcessListener current = listener;
            // Only listeners of the registration subtype hear about the transaction at this point;
            // plain listeners first see it in the status change.
            if (current instanceof TransactionProcessWithRegistrationListener) {
                ((TransactionProcessWithRegistrationListener) current).onRegistered(this, registered);
            }
            // Each step the workflow moves the transaction to is reported as it happens.
            registered.setStateChangeListener(changed -> statusChanged(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING));
            // The workflow is built for the registered transaction from the provider's online
            // configuration. An exception while building is caught below like any other startup
            // exception.
            workflow = provider.getTransactionComponentBuilder()
                    .configuration(provider.getOnlineConfiguration())
                    .transaction(registered)
                    .build()
                    .defaultTransactionWorkflow();
            statusChanged(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING);
            // Passing this makes the workflow report its outcome and required actions through the
            // TransactionListener methods below.
            workflow.start(registered, this);
        } catch (RuntimeException e) {
            Log.e(TAG, "could not start the transaction workflow", e);
            complete(TransactionProcessDetailsState.FAILED, TransactionProcessDetailsStateDetails.FAILED,
                    new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, e.getMessage()));
        }
    }

    private TransactionProcessDetails createDetails(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails,
                                                    MposError error, boolean abortable) {
        // Stays empty unless a transaction with status details exists. The localization text is
        // split at newlines; for example, a text of two lines gives a two-element array.
        String[] information = new String[0];
        Transaction current = transaction;
        if (current != null && current.getStatusDetails() != null) {
            String text = provider.getLocalizationToolbox().getInformation(current.getStatusDetails().getCode(),
                    current.getType(), ((DefaultTransaction) current).getWorkflow(), current.getVerificationResults(), current.getState());
            if (text != null) {
                information = text.split("\n");
            }
        }
        // The contactless indicator supplier reports DISABLED for every snapshot this process
        // builds.
        return new TransactionProcessDetailsImpl(state, stateDetails, information, error,
                () -> ContactlessIndicatorState.DISABLED, abortable);
    }

    private void statusChanged(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails) {
        // The abortable flag is evaluated anew on each change, so listeners see whether
        // requestAbort would currently be accepted.
        details = createDetails(state, stateDetails, null, canBeAborted());
        if (transaction != null) {
            // Spoken feedback follows the transaction while accessibility mode is on.
            accessibilityModule.transactionStateChanged(transaction);
        }
        TransactionProcessListener current = listener;
        if (current != null) {
            current.onStatusChanged(this, transaction, details);
        }
    }

    private void complete(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, MposError error) {
        // The check and the set happen under the lock, so of two outcomes arriving on different
        // threads only one runs the rest. The remaining steps run outside the lock.
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
        }
        DefaultTransaction current = transaction;
        // The error is stored on the transaction before the final details are built, so the
        // listener finds it on both.
        if (current != null && error != null) {
            current.setError(error);
        }
        // The final snapshot is never abortable.
        details = createDetails(state, stateDetails, error, false);
        processTracker.decrementCardProcessOngoing();
        if (error != null) {
            profiler.event(Profiler.Category.TRANSACTION_PROCESSING_ERROR, "transaction process failed: " + error);
        }
        // An accessory that is not kept alive is disconnected when its transaction ends.
        accessoryModule.disconnectUnlessKeptAlive(accessory, accessoryParameters);
        TransactionProcessListener currentListener = listener;
        if (currentListener != null) {
            // current is null when the process ends before registration, for example after a
            // failed connection, so the listener must accept a null transaction here.
            currentListener.onCompleted(this, current, details);
        }
    }

    @Override
    public void onTransactionApproved(Transaction approved) {
        complete(TransactionProcessDetailsState.APPROVED, TransactionProcessDetailsStateDetails.APPROVED, null);
    }

    @Override
    public void onTransactionDeclined(Transaction declined) {
        // A decline is reported with the FAILED state and details, but no error is attached.
        complete(TransactionProcessDetailsState.FAILED, TransactionProcessDetailsStateDetails.FAILED, null);
    }

    @Override
    public void onTransactionAborted(Transaction aborted) {
        complete(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, null);
    }

    @Override
    public void onTransactionFailure(Transaction failed, MposError error) {
        complete(TransactionProcessDetailsState.FAILED, TransactionProcessDetailsStateDetails.FAILED, error);
    }

    @Override
    public void onTransactionAbortSuccess(Transaction aborted) {
        // The outcome arrives through onTransactionAborted.
    }

    @Override
    public void onTransactionAbortFailure(Transaction transaction, MposError error) {
        // Only logged; the process stays running and keeps its state.
        Log.w(TAG, "abort failed: " + error);
    }

    @Override
    public void onTransactionActionRequired(Transaction actionTransaction, TransactionAction action, TransactionActionSupport supportData) {
        TransactionProcessListener current = listener;
        // With no listener the request is not stored, so a listener set later does not receive it.
        if (current == null) {
            return;
        }
        switch (action) {
            case CUSTOMER_SIGNATURE:
                current.onCustomerSignatureRequired(this, actionTransaction);
                break;
            case CUSTOMER_IDENTIFICATION:
                current.onCustomerVerificationRequired(this, actionTransaction);
                break;
            default:
                // No listener callback exists for this action; the process is moved on with
                // continueCreditDebitSelectionWith...
                Log.i(TAG, "action required: " + action);
                break;
        }
    }

    private void continueWith(TransactionAction action, TransactionActionResponse response) {
        DefaultTransactionWorkflow current = workflow;
        // Continuing before a workflow exists, such as during connection or registration, throws
        // instead of being ignored.
        if (current == null) {
            throw new io.mpos.errors.MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "No transaction workflow is running");
        }
        current.continueWithAction(action, response);
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean signatureAccepted) {
        // A rejected signature is sent as null instead of the supplied bytes. The second argument
        // is true only in continueWithCustomerSignatureOnReceipt.
        continueWith(TransactionAction.CUSTOMER_SIGNATURE, new TransactionActionSignatureResponse(signatureAccepted ? signature : null, false));
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        continueWith(TransactionAction.CUSTOMER_SIGNATURE, new TransactionActionSignatureResponse(null, true));
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean verified) {
        continueWith(TransactionAction.CUSTOMER_IDENTIFICATION, new TransactionActionIdentificationResponse(verified));
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        continueWith(TransactionAction.CREDIT_DEBIT_SELECTION, new TransactionActionCreditDebitSelectionResponse(TransactionActionCreditDebitSelectionResponse.Type.CREDIT));
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        continueWith(TransactionAction.CREDIT_DEBIT_SELECTION, new TransactionActionCreditDebitSelectionResponse(TransactionActionCreditDebitSelectionResponse.Type.DEBIT));
    }

    @Override
    public boolean canBeAborted() {
        DefaultTransactionWorkflow current = workflow;
        // Abortable only while a workflow exists, the process has not completed, and the workflow
        // itself reports that it can be aborted.
        return current != null && !completed && current.canBeAborted();
    }

    @Override
    public boolean requestAbort() {
        DefaultTransactionWorkflow current = workflow;
        if (current == null || completed || !current.canBeAborted()) {
            return false;
        }
        // The callback only logs; the process ends only when the workflow reports an outcome
        // through the listener methods above.
        current.abort(new AbortCallback() {
            @Override
            public void failure(MposError error) {
                Log.w(TAG, "abort failed: " + error);
            }

            @Override
            public void success() {
                Log.i(TAG, "abort succeeded");
            }
        });
        // True means the abort was requested, not that it succeeded.
        return true;
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeTransactionProcessListener() {
        // Later status changes and the completion still happen but reach no one; a listener set
        // again receives only what follows.
        this.listener = null;
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public Accessory getAccessory() {
        return accessory;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return details;
    }
}
