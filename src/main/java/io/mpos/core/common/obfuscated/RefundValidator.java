/*
 * Decides whether a transaction may be refunded. It must exist, have status ACCEPTED and report
 * refund details status REFUNDABLE_FULL_ONLY. Each failure adds one error whose code shows which
 * condition failed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

public class RefundValidator implements Validator {
    private final Transaction transaction;

    public RefundValidator(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        // The missing-transaction case also uses this default message, so only the error code
        // tells it apart from the not-accepted case.
        String message = "Cannot refund declined/failed transactions";
        int errorCode;

        if (transaction == null) {
            errorCode = ValidationErrorCode.TRANSACTION_MISSING.getCode();
        } else if (transaction.getStatus() == TransactionStatus.ACCEPTED) {

            if (isRefundable()) {
                return true;
            } else {
                message = "Transaction not refundable/already refunded";
                errorCode = ValidationErrorCode.TRANSACTION_NOT_REFUNDABLE.getCode();
            }
        } else {
            errorCode = ValidationErrorCode.TRANSACTION_NOT_ACCEPTED.getCode();
        }

        context.addError(ValidationError.create(message, errorCode));
        return false;
    }

    private boolean isRefundable() {
        // Only REFUNDABLE_FULL_ONLY counts as refundable, and every other RefundDetailsStatus
        // yields TRANSACTION_NOT_REFUNDABLE. A null status would throw NullPointerException in the
        // switch.
        RefundDetailsStatus status = transaction.getRefundDetails().getStatus();
        switch (status) {
            case REFUNDABLE_FULL_ONLY:
                return true;
            default:
                return false;
        }
    }
}
