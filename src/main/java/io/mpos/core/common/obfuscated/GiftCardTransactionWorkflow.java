/*
 * Runs a gift-card payment as a PaymentWorkflow. internalStart marks the transaction as awaiting
 * execution and has the text displayer show the execution prompt, which continues into
 * startOnlinePayment or, on error, into errorTransaction. startOnlinePayment hands the transaction
 * to execute and maps each listener callback to one workflow step.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.Locale;

/**
 * Gift-card transactions (gift-card charges, activations, balance inquiries and cash-outs): the
 * card read by the transaction workflow is sent to the processor. An approval ends the
 * transaction; a pending one is finalized. A gift card carries no cardholder verification, so no
 * signature or identification step runs.
 */
public class GiftCardTransactionWorkflow extends PaymentWorkflow {

    public GiftCardTransactionWorkflow(TransactionProcessor transactionProcessor,
                                       Configuration configuration,
                                       Locale locale,
                                       DefaultTransaction transaction,
                                       TransactionWorkflowFactory fragmentFactory,
                                       Profiler profiler,
                                       PaymentTextDisplayer paymentTextDisplayer,
                                       PaymentTextDisplayerHelper paymentTextDisplayerHelper) {
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler,
                paymentTextDisplayer, paymentTextDisplayerHelper);
    }

    @Override
    protected void internalStart() {
        AbstractPaymentAccessory accessory = transaction.getAccessory();
        // The state change comes before the prompt, so listeners see AWAITING_EXECUTION while the
        // prompt is up.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        paymentTextDisplayer.displayExecution(accessory, transaction.getType(), this::startOnlinePayment,
                transaction.getAmount(), transaction.getCurrency(), this::errorTransaction);
    }

    private void startOnlinePayment() {
        // Callback mapping: onStarted reports approval through returnApproved, onFinished runs
        // step6_finalize, a cancel voids the transaction with DECLINED_CARD_OR_TERMINAL_DECLINED,
        // and both kinds of failure end in errorTransaction with the error.
        execute(new DefaultPaymentListener() {
            @Override
            public void onStarted() {
                // Approval is reported as soon as processing starts, not when it finishes.
                returnApproved();
            }

            @Override
            public void onFinished() {
                step6_finalize();
            }

            @Override
            public void onCancelled() {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onUnhandledFailure(MposError error) {
                errorTransaction(error);
            }
        });
    }
}
