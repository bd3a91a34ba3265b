package io.mpos.transactions;

/**
 * Actions a transaction may require the integrator to take part in.
 */
public enum TransactionAction {
    CUSTOMER_IDENTIFICATION,
    CUSTOMER_SIGNATURE,
    CREDIT_DEBIT_SELECTION
}
