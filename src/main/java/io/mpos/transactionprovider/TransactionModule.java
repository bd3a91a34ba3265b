package io.mpos.transactionprovider;

/**
 * Operations on transactions that already exist: query, look up and send receipts.
 */
public interface TransactionModule {

    void queryTransactions(FilterParameters filterParameters, QueryTransactionsListener listener);

    void queryTransactions(FilterParameters filterParameters, boolean ascending, int offset, int limit, QueryTransactionsListener listener);

    void lookupTransaction(String transactionIdentifier, LookupTransactionListener listener);

    void sendCustomerReceiptForTransaction(String transactionIdentifier, String email, SendReceiptListener listener);
}
