/*
 * Translates an AbortReason into transaction outcome data. toStatusDetailsCode returns the
 * matching status-details code alone. applyAbortReason writes both a TransactionStatus and the
 * same code onto a DefaultTransaction. A merchant abort maps to ABORTED, and the two accessory
 * reasons map to ERROR.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public final class AbortReasonMapper {

    /**
     * Only the three listed reasons have a code. Any other reason throws MposRuntimeException with
     * PARAMETER_INVALID, and a null reason throws NullPointerException from the switch on the
     * enum.
     */
    public static TransactionStatusDetailsCodes toStatusDetailsCode(AbortReason abortReason) {
        switch (abortReason) {
            case MERCHANT_ABORTED:
                return TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED;
            case ACCESSORY_ERROR:
                return TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;
            case ACCESSORY_NOT_WHITELISTED:
                return TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT;
            default:
                throw new MposRuntimeException(ErrorType.PARAMETER_INVALID);
        }
    }

    /**
     * Unlike toStatusDetailsCode, an unlisted reason falls through without error and leaves the
     * transaction's status and code unchanged. A null reason still throws NullPointerException
     * from the switch.
     */
    public static void applyAbortReason(AbortReason abortReason, DefaultTransaction transaction) {
        switch (abortReason) {
            case MERCHANT_ABORTED:
                transaction.setStatus(TransactionStatus.ABORTED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                break;
            case ACCESSORY_ERROR:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
                break;
            case ACCESSORY_NOT_WHITELISTED:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT);
                break;
        }
    }

}
