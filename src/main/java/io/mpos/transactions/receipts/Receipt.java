package io.mpos.transactions.receipts;

/**
 * A receipt of a transaction, for the customer or the merchant.
 */
public interface Receipt {
}
