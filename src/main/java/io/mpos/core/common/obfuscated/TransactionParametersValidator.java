/*
 * Accepts transaction parameters only for a refund that names a referenced transaction. Amount and
 * currency must be given either together or not at all. Anything else adds one
 * TRANSACTION_PARAMETERS_INVALID error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionParametersValidator implements Validator {
    private final TransactionParameters parameters;

    public TransactionParametersValidator(final TransactionParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public boolean validate(final ValidatorContext context) {
        // Example: a REFUND with a reference, amount 10 and no currency fails through
        // hasAmountWithoutCurrency. The same refund with neither amount nor currency passes, and
        // any non-REFUND type fails.
        if (parameters.getType() == TransactionType.REFUND && parameters.getReferencedTransactionIdentifier() != null &&
                !(hasAmountWithoutCurrency() || hasCurrencyWithoutAmount())) {
            return true;
        }

        context.addError(ValidationError.create("Invalid transaction parameters", ValidationErrorCode.TRANSACTION_PARAMETERS_INVALID.getCode()));
        return false;
    }

    private boolean hasAmountWithoutCurrency() {
        return this.parameters.getAmount() != null && this.parameters.getCurrency() == null;
    }

    private boolean hasCurrencyWithoutAmount() {
        return this.parameters.getCurrency() != null && this.parameters.getAmount() == null;
    }
}
