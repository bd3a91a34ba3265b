package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Builds the parameters for capturing an authorized transaction, by default for its full amount.
 */
public class CaptureBuilder {
    final String transactionIdentifier;
    BigDecimal amount;
    Currency currency;

    CaptureBuilder(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    /**
     * Captures only the given amount instead of the full one.
     */
    public CaptureBuilder amount(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        return this;
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }
}
