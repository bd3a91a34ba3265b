/*
 * Collects the referenced transaction identifier, amount, currency and workflow for an incremental
 * authorization, and turns them into parameters whose type is fixed and whose auto-capture is off.
 */
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;

public class IncrementalAuthorizationBuilder {

    final TransactionType type = TransactionType.INCREMENTAL_AUTHORIZATION;
    /**
     * Stays POS unless workflow is called. That setter stores its argument without a null check.
     */
    TransactionWorkflowType workflow = TransactionWorkflowType.POS;
    String transactionIdentifier;
    BigDecimal amount;
    Currency currency;

    @Deprecated
    IncrementalAuthorizationBuilder(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    IncrementalAuthorizationBuilder(String transactionIdentifier, BigDecimal amount, Currency currency) {
        this.transactionIdentifier = transactionIdentifier;
        this.amount = amount;
        this.currency = currency;
    }

    @Deprecated
    public IncrementalAuthorizationBuilder amountAndCurrency(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        return this;
    }

    /**
     * Reads the builder's current values at call time, so each call yields a new object that
     * reflects any setter calls made before it.
     */
    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    /**
     * Sets the optional transaction workflow type, which defaults to {@link TransactionWorkflowType#POS}
     */
    public IncrementalAuthorizationBuilder workflow(TransactionWorkflowType workflow) {
        this.workflow = workflow;
        return this;
    }
}
