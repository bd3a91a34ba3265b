/*
 * Checks that transaction parameters do not ask for a different amount or currency than an
 * existing transaction. It adds one AMOUNT_CURRENCY_INVALID error and fails only when both values
 * are given and either of them differs from the transaction's.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class AmountCurrencyValidator implements Validator {
    private final Transaction transaction;
    private final TransactionParameters parameters;

    public AmountCurrencyValidator(Transaction transaction, TransactionParameters parameters) {
        this.transaction = transaction;
        this.parameters = parameters;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        // Parameters lacking amount or currency pass without any comparison, so a request with
        // neither value is accepted here. TransactionParametersValidator is the one that rejects
        // the case where just one of the two is given.
        if (hasAmountAndCurrency() && !matchesTransaction(this.transaction)) {
            context.addError(ValidationError.create("Invalid amount/currency", ValidationErrorCode.AMOUNT_CURRENCY_INVALID.getCode()));
            return false;
        }

        return true;
    }

    private boolean hasAmountAndCurrency() {
        return this.parameters.getAmount() != null && this.parameters.getCurrency() != null;
    }

    private boolean matchesTransaction(Transaction transaction) {
        return this.parameters.getAmount().compareTo(transaction.getAmount()) == 0 &&
                this.parameters.getCurrency() == transaction.getCurrency();
    }
}
