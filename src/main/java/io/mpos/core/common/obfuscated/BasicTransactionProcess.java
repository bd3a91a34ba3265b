/*
 * start counts the process in the tracker, reports the initial status and runs the operation. The
 * result listener merges the returned transaction into the held one and picks APPROVED or FAILED.
 * complete then replaces the details, uncounts the process and calls onCompleted. The listener,
 * transaction and details are volatile because they change while the operation runs.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

/**
 * A transaction run without an accessory (account payments, amendments of an existing
 * transaction): one backend operation whose result is the outcome. It cannot be aborted and asks
 * for no customer action. While it runs the tracker counts it as a non-card process.
 */
public class BasicTransactionProcess extends AbstractTransactionProcess {

    /**
     * The backend operation; it reports its result once to the given listener.
     */
    public interface Operation {
        /**
         * Must report exactly once: each report calls complete, which decrements the tracker, so a
         * second report would decrement it twice.
         */
        void run(TransactionResultListener resultListener);
    }

    private final ProcessTracker processTracker;
    private final Operation operation;
    private final Profiler profiler;
    /**
     * Can be replaced or cleared while the operation runs, so each use reads it once into a local.
     */
    private volatile BasicTransactionProcessListener listener;
    /**
     * Starts as the constructor's transaction. merge replaces it with the result only when it is
     * not a DefaultTransaction, for example when it was constructed as null.
     */
    private volatile Transaction transaction;
    /**
     * Starts in INITIALIZING_TRANSACTION / REGISTERING and is replaced once, by complete.
     */
    private volatile TransactionProcessDetails details;

    public BasicTransactionProcess(ProcessTracker processTracker, DefaultTransaction transaction, Operation operation,
                                   BasicTransactionProcessListener listener, Profiler profiler) {
        this.processTracker = processTracker;
        this.transaction = transaction;
        this.operation = operation;
        this.listener = listener;
        this.profiler = profiler;
        this.details = createDetails(TransactionProcessDetailsState.INITIALIZING_TRANSACTION,
                TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING, null);
    }

    private static TransactionProcessDetails createDetails(TransactionProcessDetailsState state,
                                                           TransactionProcessDetailsStateDetails stateDetails, MposError error) {
        // No information lines, a contactless indicator that stays DISABLED, and false for the
        // last flag.
        return new TransactionProcessDetailsImpl(state, stateDetails, new String[0], error,
                () -> ContactlessIndicatorState.DISABLED, false);
    }

    @Override
    public void start() {
        // Counted before anything else, so the tracker shows the process for the whole operation;
        // complete does the matching decrement.
        processTracker.incrementNonCardProcessOngoing();
        BasicTransactionProcessListener current = listener;
        if (current != null) {
            current.onStatusChanged(this, transaction, details);
        }
        operation.run(new TransactionResultListener() {
            @Override
            public void onSuccess(Transaction result) {
                merge(result);
                // A successful call is not enough: a null result or any status other than
                // APPROVED, for example DECLINED, completes as FAILED with a null error.
                if (result != null && result.getStatus() == TransactionStatus.APPROVED) {
                    complete(TransactionProcessDetailsState.APPROVED, TransactionProcessDetailsStateDetails.APPROVED, null);
                } else {
                    complete(TransactionProcessDetailsState.FAILED, TransactionProcessDetailsStateDetails.FAILED, null);
                }
            }

            @Override
            public void onFailure(Transaction result, MposError error) {
                merge(result);
                // Only the failure path records a profiler event.
                profiler.event(Profiler.Category.TRANSACTION_PROCESSING_ERROR, "transaction process failed: " + error);
                complete(TransactionProcessDetailsState.FAILED, TransactionProcessDetailsStateDetails.FAILED, error);
            }
        });
    }

    private void merge(Transaction result) {
        // A null result leaves the held transaction as it is and skips onRegistered.
        if (result == null) {
            return;
        }
        // Merging in place keeps references that listeners already hold up to date.
        if (transaction instanceof DefaultTransaction) {
            ((DefaultTransaction) transaction).mergeWithTransaction(result);
        } else {
            transaction = result;
        }
        BasicTransactionProcessListener current = listener;
        // onRegistered goes only to listeners of the registration type, and only when the result
        // carries an identifier. Because merge runs before complete, it arrives before
        // onCompleted.
        if (current instanceof BasicTransactionProcessWithRegistrationListener && result.getIdentifier() != null) {
            ((BasicTransactionProcessWithRegistrationListener) current).onRegistered(this, transaction);
        }
    }

    private void complete(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, MposError error) {
        // Details are replaced before the listener is called, so getDetails inside onCompleted
        // already returns the final state.
        details = createDetails(state, stateDetails, error);
        processTracker.decrementNonCardProcessOngoing();
        BasicTransactionProcessListener current = listener;
        if (current != null) {
            current.onCompleted(this, transaction, details);
        }
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        // Wraps the given listener so that both callbacks are forwarded to it, and replaces any
        // listener set before.
        this.listener = new BasicTransactionProcessListener() {
            @Override
            public void onCompleted(io.mpos.transactionprovider.TransactionProcess process, Transaction transaction, TransactionProcessDetails details) {
                listener.onCompleted(process, transaction, details);
            }

            @Override
            public void onStatusChanged(io.mpos.transactionprovider.TransactionProcess process, Transaction transaction, TransactionProcessDetails details) {
                listener.onStatusChanged(process, transaction, details);
            }
        };
    }

    @Override
    public void removeTransactionProcessListener() {
        // After removal, completion still updates the details and the tracker, but nobody is told.
        this.listener = null;
    }

    @Override
    public boolean requestAbort() {
        // Abort requests are always refused; the operation runs to its result.
        return false;
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public Accessory getAccessory() {
        // This process never has an accessory.
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return details;
    }
}
