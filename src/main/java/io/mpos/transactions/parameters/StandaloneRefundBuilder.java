/*
 * Gathers amount, currency and optional details for a refund that points at no earlier
 * transaction. The amount and currency come in through the constructor and the fluent setters fill
 * the rest. build passes the builder to DefaultTransactionParameters, which labels the result
 * REFUND, marks it auto-captured and leaves the referenced identifier null.
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.Map;

public class StandaloneRefundBuilder {

    final TransactionType type = TransactionType.REFUND;
    /**
     * Starts as POS, and the workflow setter refuses null, so this is never null when build runs.
     */
    TransactionWorkflowType workflow = TransactionWorkflowType.POS;

    BigDecimal amount;
    Currency currency;
    String subject;
    String customIdentifier;
    String statementDescriptor;
    BigDecimal applicationFee;
    /**
     * Kept as the caller's map, not a copy, and the built parameters hold that same map.
     */
    Map<String, String> metadata;

    private StandaloneRefundBuilder() {}

    StandaloneRefundBuilder(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    @Deprecated(forRemoval = true)
    public StandaloneRefundBuilder applicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
        return this;
    }

    /**
     * Each call creates new parameters from the current fields. The stored workflow type becomes a
     * default configuration at that point.
     */
    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    public StandaloneRefundBuilder customIdentifier(String customIdentifier) {
        // Validation runs before assignment, so the value is stored only once the check returns.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * Any metadata key/value pair to be associated with the transaction. It may contain your application-specific information.
     */
    public StandaloneRefundBuilder metadata(Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * The statement descriptor represents the value that shows up on customers statements
     */
    @Deprecated(forRemoval = true)
    public StandaloneRefundBuilder statementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
        return this;
    }

    /**
     * The subject/title/summary of the transaction.
     */
    public StandaloneRefundBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Sets the transaction workflow type.
     */
    public StandaloneRefundBuilder workflow(TransactionWorkflowType workflow) {
        // A null workflow is refused with PARAMETER_INVALID and the previous value is kept.
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        this.workflow = workflow;
        return this;
    }
}
