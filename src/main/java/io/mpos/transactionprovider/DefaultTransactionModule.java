/*
 * Turns the provider's listener-based calls (query transactions, look up one transaction, send a
 * customer receipt) into calls that finish through a single caller listener. Each method follows
 * the same order. It raises the non-card process count on the shared tracker and registers a
 * one-off provider listener. Then it issues the provider request. When a matching result arrives,
 * the listener lowers the count, reports to the caller and unregisters itself. Matching compares
 * the reported request parameters with the ones this call sent, so replies to other requests pass
 * through unhandled.
 */
package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactions.Transaction;

import java.util.Arrays;
import java.util.List;

public class DefaultTransactionModule implements TransactionModule {

    /**
     * Shared with other users of the tracker. Every increment here is paired with exactly one
     * decrement in the matching callback.
     */
    private ProcessTracker mProcessTracker;
    private Provider mProvider;

    public DefaultTransactionModule(Provider transactionProviderInternals, ProcessTracker processTracker) {
        this.mProvider = transactionProviderInternals;
        this.mProcessTracker = processTracker;
    }

    @Override
    public void queryTransactions(FilterParameters filterParameters, final QueryTransactionsListener listener) {
        // Short form: descending order, offset 0, page size 20. For example,
        // queryTransactions(null, l) asks the provider for the first 20 results under default
        // filters.
        queryTransactions(filterParameters, false, 0, 20, listener);
    }


    @Override
    public void queryTransactions(FilterParameters filterParameters, boolean ascending, int offset, int limit, final QueryTransactionsListener listener) {
        FilterParameters filterParametersLocal = filterParameters;
        // A null filter is replaced by an empty built filter. Both the provider request and the
        // callback matching then use this non-null object.
        if (filterParametersLocal == null) {
            filterParametersLocal = new FilterParameters.Builder().build();
        }

        mProcessTracker.incrementNonCardProcessOngoing();

        // filterParametersLocal is reassigned above, so the anonymous listener cannot capture it.
        // This final copy is what isThisQuery compares against.
        final FilterParameters queryFilterParameters = filterParametersLocal;

        // The callbacks compare the requested parameters. The first matching query result of either
        // kind completes this caller and removes the listener.
        mProvider.addQueryTransactionsListener(new io.mpos.provider.listener.QueryTransactionsListener() {
            // Matching uses equals on the filter plus exact ascending, offset and limit. If two
            // identical queries are pending and the provider notifies every registered listener,
            // the first reply completes both callers.
            private boolean isThisQuery(FilterParameters requestedFilterParameters, boolean requestedAscending, int requestedOffset, int requestedLimit) {
                return queryFilterParameters.equals(requestedFilterParameters) && requestedAscending == ascending
                        && requestedOffset == offset && requestedLimit == limit;
            }

            @Override
            public void onQueryTransactionsFailure(FilterParameters requestedFilterParameters, boolean ascending, int offset, int limit, MposError error) {
                if (isThisQuery(requestedFilterParameters, ascending, offset, limit)) {
                    // The count is lowered before the caller is told. The tracker therefore
                    // already shows this query finished inside the caller's onCompleted. The
                    // listener is removed afterwards so later replies cannot fire it again.
                    getProcessTracker().decrementNonCardProcessOngoing();
                    listener.onCompleted(requestedFilterParameters, ascending, offset, limit, null, error);
                    getProvider().removeQueryTransactionsListener(this);
                }
            }

            @Override
            public void onQueryTransactionsSuccess(FilterParameters requestedFilterParameters, boolean ascending, int offset, int limit, List<Transaction> transactions) {
                if (isThisQuery(requestedFilterParameters, ascending, offset, limit)) {
                    getProcessTracker().decrementNonCardProcessOngoing();
                    listener.onCompleted(requestedFilterParameters, ascending, offset, limit, transactions, null);
                    getProvider().removeQueryTransactionsListener(this);
                }
            }
        });

        // The request goes out only after the listener is registered, so a reply delivered during
        // this call still finds it.
        mProvider.queryTransactions(filterParametersLocal, ascending, offset, limit);
    }

    @Override
    public void lookupTransaction(final String transactionIdentifier, final LookupTransactionListener listener) {
        // Validation runs before the tracker is touched. If it rejects the input by throwing, the
        // count was never raised.
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier),
                Arrays.asList("transactionIdentifier"));

        mProcessTracker.incrementNonCardProcessOngoing();

        mProvider.addTransactionLookupWithTransactionIdentifierListener(new TransactionLookupWithTransactionIdentifierListener() {
            @Override
            public void onTransactionLookupWithTransactionIdentifierFailure(String requestedTransactionIdentifier, MposError error) {
                // The reported identifier is null-checked before equals, so a reply without an
                // identifier is ignored rather than matched.
                if (requestedTransactionIdentifier != null && requestedTransactionIdentifier.equals(transactionIdentifier)) {
                    getProcessTracker().decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, null, error);
                    getProvider().removeTransactionLookupWithTransactionIdentifierListener(this);
                }
            }

            @Override
            public void onTransactionLookupWithTransactionIdentifierSuccess(String requestedTransactionIdentifier, Transaction transaction) {
                if (requestedTransactionIdentifier != null && requestedTransactionIdentifier.equals(transactionIdentifier)) {
                    getProcessTracker().decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, transaction, null);
                    getProvider().removeTransactionLookupWithTransactionIdentifierListener(this);
                }
            }
        });

        mProvider.lookupTransactionWithTransactionIdentifier(transactionIdentifier);
    }

    @Override
    public void sendCustomerReceiptForTransaction(final String transactionIdentifier, String email, final SendReceiptListener listener) {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier, email),
                Arrays.asList("transactionIdentifier", "email"));

        mProcessTracker.incrementNonCardProcessOngoing();

        mProvider.addSendCustomerReceiptListener(new SendCustomerReceiptListener() {
            @Override
            public void onCustomerReceiptSendFailure(String requestedTransactionIdentifier, MposError error) {
                // equals is called on the caller's non-empty identifier, so a null reported
                // identifier simply does not match.
                if (transactionIdentifier.equals(requestedTransactionIdentifier)) {
                    getProcessTracker().decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, error);
                    getProvider().removeSendCustomerReceiptListener(this);
                }
            }

            @Override
            public void onCustomerReceiptSendSuccess(String requestedTransactionIdentifier) {
                if (transactionIdentifier.equals(requestedTransactionIdentifier)) {
                    getProcessTracker().decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, null);
                    getProvider().removeSendCustomerReceiptListener(this);
                    getProvider().removeSendCustomerReceiptListener(this);
                }
            }
        });

        mProvider.sendCustomerReceiptForTransaction(transactionIdentifier, email);
    }

    /**
     * Package-private accessors that the anonymous listeners use to reach the tracker and
     * provider.
     */
    ProcessTracker getProcessTracker() {
        return mProcessTracker;
    }

    Provider getProvider() {
        return mProvider;
    }
}
