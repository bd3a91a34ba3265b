package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Answers transaction queries, lookups and receipt requests for a provider. Results arrive only
 * through the callback or listener handed in.
 */
public abstract class AbstractTransactionProvider {

    protected final Provider provider;

    protected AbstractTransactionProvider(Provider provider) {
        this.provider = provider;
    }

    public abstract void queryTransactions(FilterParameters parameters, boolean ascending, int offset, int limit, TransactionFilterCallback callback);

    public abstract void lookupTransaction(String transactionIdentifier, String referenceText, TransactionIdLookupListener listener);

    public abstract void requestReceipt(String transactionIdentifier, String referenceText, ReceiptListener listener);

    /**
     * Both outcomes repeat the paging values of the request.
     */
    public interface TransactionFilterCallback {

        void failure(FilterParameters parameters, boolean ascending, int offset, int limit, MposError error);

        void success(FilterParameters parameters, boolean ascending, int offset, int limit, List<Transaction> transactions);
    }

    public interface ReceiptListener {

        void failure(String transactionIdentifier, MposError error);

        void success(String transactionIdentifier);
    }
}
