/*
 * Shows a completed-with-status prompt for a magstripe refund and then reports the outcome. Once
 * the prompt is displayed, an APPROVED transaction runs the completion callback. Any other status
 * goes to the failure listener with the transaction's own error. If the prompt itself fails, the
 * decline listener receives ERROR_TERMINAL_ERROR together with the display error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public class MagstripeRefundAccessoryStep extends PaymentTextDisplayerCommon implements CardTransactionExecutor {
    @Override
    public void executeWithPinEntry(PaymentAccessory accessory, DefaultTransaction transaction, Runnable internalCompleteListener, GenericOperationFailureListener<Void> failureListener, GenericOperationFailureListener<TransactionStatusDetailsCodes> declineListener) {
        // The outcome is decided only after the prompt succeeds. A status change made while the
        // prompt is on screen is therefore still seen by completeIfApproved.
        promptPresenter.displayTextWithStatus(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory2, prompt) -> completeIfApproved(transaction, internalCompleteListener, failureListener, accessory2, prompt), (accessory2, error) -> notifyOperationFailure(declineListener, accessory2, error)), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }

    private static void notifyOperationFailure(GenericOperationFailureListener declineListener, Accessory accessory, MposError error) {
        declineListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
    }

    private static void completeIfApproved(DefaultTransaction transaction, Runnable internalCompleteListener, GenericOperationFailureListener failureListener, Accessory accessory, LocalizationPrompt prompt) {
        if (transaction.getStatus() == TransactionStatus.APPROVED) {
            internalCompleteListener.run();
        } else {
            // Passes null as the status code, so the failure listener gets only the error taken
            // from the transaction.
            failureListener.onOperationFailure(null, transaction.getError());
        }
    }
}
