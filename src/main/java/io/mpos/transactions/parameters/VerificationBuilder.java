/*
 * Prepares verification parameters for a currency, with a zero amount, optional custom identifier
 * and metadata, and a workflow configuration. It holds a full configuration rather than a bare
 * workflow type. That configuration is set either from a workflow type through the default factory
 * or directly, and the last call to either workflow overload wins.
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

public class VerificationBuilder {

    /**
     * Built when the builder is created, so build has a configuration even if no workflow is
     * chosen.
     */
    WorkflowConfiguration workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(TransactionWorkflowType.POS);
    TransactionType type = TransactionType.VERIFICATION;
    /**
     * Starts at zero rather than null, and no setter here changes it.
     */
    BigDecimal amount = BigDecimal.ZERO;
    Currency currency;
    String customIdentifier;
    Map<String, String> metadata;

    VerificationBuilder(Currency currency) {
        this.currency = currency;
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    /**
     * Set the optional custom identifier on the verification
     */
    public VerificationBuilder customIdentifier(String customIdentifier) {
        // Validation runs before assignment, so the identifier is stored only once the check
        // returns.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * Set the optional transaction metadata
     */
    public VerificationBuilder metadata(Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Sets the transaction workflow type.
     */
    public VerificationBuilder workflow(TransactionWorkflowType workflow) {
        // Null is refused with PARAMETER_INVALID and the current configuration is kept.
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(workflow);
        return this;
    }

    /**
     * Configure the workflow for the verification.
     */
    public VerificationBuilder workflow(WorkflowConfiguration configuration) {
        // Same rule as the other overload: null is refused and the current configuration stays.
        if (configuration == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'configuration' must not be null");
        }
        this.workflowConfiguration = configuration;
        return this;
    }
}
