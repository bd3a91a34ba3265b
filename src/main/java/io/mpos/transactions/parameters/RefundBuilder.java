/*
 * Collects the data for refunding an existing transaction and passes itself to
 * DefaultTransactionParameters on build. The type REFUND and workflow POS are fixed in the
 * constructor. Amount and currency stay null unless amount is called, which keeps the full-amount
 * default. customIdentifier is validated when it is set, and subject is stored as given.
 */
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;

/**
 * Builds the parameters for refunding an existing transaction, by default for its full amount.
 */
public class RefundBuilder {
    final String transactionIdentifier;
    final TransactionType type;
    final TransactionWorkflowType workflow;
    BigDecimal amount;
    Currency currency;
    String customIdentifier;
    String subject;

    /**
     * The constructor is package-private, so instances are created only from within this package.
     */
    RefundBuilder(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
        this.type = TransactionType.REFUND;
        this.workflow = TransactionWorkflowType.POS;
    }

    /**
     * Refunds only the given amount instead of the full one.
     */
    public RefundBuilder amount(BigDecimal amount, Currency currency) {
        // Amount and currency are set as a pair by this single call; there is no separate setter
        // for either.
        this.amount = amount;
        this.currency = currency;
        return this;
    }

    public RefundBuilder customIdentifier(String customIdentifier) {
        // Validation runs before the assignment. A 129-character identifier, or one holding a
        // control character such as a newline, throws MposRuntimeException with PARAMETER_INVALID
        // and keeps the previous value. Null passes the check and clears the field.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    public RefundBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }
}
