package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Builds the parameters for changing the tip of an existing transaction to the given amount.
 */
public class TipAdjustBuilder {
    final String transactionIdentifier;
    final BigDecimal amount;
    final Currency currency;

    TipAdjustBuilder(String transactionIdentifier, BigDecimal amount, Currency currency) {
        this.transactionIdentifier = transactionIdentifier;
        this.amount = amount;
        this.currency = currency;
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }
}
