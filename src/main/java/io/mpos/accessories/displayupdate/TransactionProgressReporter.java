/*
 * Shows transaction progress on a payment accessory by passing prompts, contactless indicator
 * states and PIN information to display helpers. Each prompt gets the transaction's formatted
 * amount and currency as its single argument. reportAdditionalInfo walks a queue of extra screens
 * one at a time. Each next screen is started from the previous screen's result callback, and the
 * caller is signalled once the queue is empty.
 */
package io.mpos.accessories.displayupdate;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.displayupdate.infoscreen.InformationToDisplay;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerCommon;
import io.mpos.core.common.obfuscated.PaymentTextDisplayer;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelper;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.accessories.modules.listener.EmptySuccessListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Transaction;

public class TransactionProgressReporter {
    private static final String TAG = "TransactionProgressReporter";
    /**
     * Listener whose success and failure callbacks both do nothing; it is used when the caller
     * does not need the outcome of a prompt.
     */
    private static final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> ignoreResults = GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, localizationPrompt) -> {
    }, (accessory, mposError) -> {
    });
    /**
     * Used only for PIN information; the helper below handles prompts and the contactless
     * indicator.
     */
    private PaymentTextDisplayer paymentTextDisplayer = new PaymentTextDisplayerCommon();
    private PaymentTextDisplayerHelper paymentTextDisplayerHelper = new PaymentTextDisplayerHelperCommon();

    public void report(PaymentAccessory paymentAccessory, Transaction transaction, LocalizationPrompt localizationPrompt) {
        report(paymentAccessory, transaction, localizationPrompt, ignoreResults);
    }

    /**
     * With a null transaction, the argument is an empty string and the helper gets a null amount
     * and currency. Otherwise CurrencyWrapper formats the amount with the transaction's currency.
     */
    public void report(PaymentAccessory paymentAccessory, Transaction transaction, LocalizationPrompt localizationPrompt, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericOperationSuccessFailureListener) {
        String[] promptArguments = new String[1];
        String noAmount = "";
        promptArguments[0] = transaction == null ? noAmount : new CurrencyWrapper(transaction.getCurrency()).formatAmountAndCurrency(transaction.getAmount());
        this.paymentTextDisplayerHelper.showPrompt(paymentAccessory, genericOperationSuccessFailureListener, localizationPrompt, transaction == null ? null : transaction.getAmount(), transaction == null ? null : transaction.getCurrency(), promptArguments);
    }

    /**
     * Null or empty info completes at once. Otherwise one item is popped and shown. On success the
     * chain waits through Task.delay, and on failure it moves on at once, so a failed screen does
     * not stop the rest. For two queued items A and B: A shows, then B is popped and shown with
     * the same listener. After B the queue is empty and emptySuccessListener fires.
     */
    public void reportAdditionalInfo(PaymentAccessory paymentAccessory, Transaction transaction, AdditionalInfo additionalInfo, EmptySuccessListener emptySuccessListener) {
        if (additionalInfo == null || !additionalInfo.hasNext()) {
            emptySuccessListener.onOperationSuccess();
            return;
        }
        final InformationToDisplay info = additionalInfo.popNextInfo();
        report(paymentAccessory, transaction, info.getLocalizationPrompt(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            // Keeps this listener so that every later item in the chain is reported through the
            // same callbacks.
            private GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> innerListener = this;

            @Override
            public void onOperationFailure(Accessory accessory, MposError mposError) {
                continueAfterShowingInfo(additionalInfo, paymentAccessory);
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt localizationPrompt) {
                // The continuation runs once the delay task has finished, and it ignores the
                // task's result.
                Task.delay(info.getDisplayTime()).continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) {
                        continueAfterShowingInfo(additionalInfo, paymentAccessory);
                        return null;
                    }
                });
            }

            // Pops and shows the next item if one is left; otherwise it ends the chain by calling
            // emptySuccessListener.
            private void continueAfterShowingInfo(AdditionalInfo additionalInfo, PaymentAccessory paymentAccessory) {
                if (additionalInfo.hasNext()) {
                    InformationToDisplay nextInfo = additionalInfo.popNextInfo();
                    TransactionProgressReporter.this.report(paymentAccessory, transaction, nextInfo.getLocalizationPrompt(), this.innerListener);
                    return;
                }
                emptySuccessListener.onOperationSuccess();
            }
        });
    }

    /**
     * Goes to the prompt helper rather than to paymentTextDisplayer.
     */
    public void reportContactlessIndicatorState(PaymentAccessory paymentAccessory, ContactlessIndicatorState contactlessIndicatorState) {
        this.paymentTextDisplayerHelper.showContactlessIndicatorState(paymentAccessory, contactlessIndicatorState);
    }

    public void reportPinInformation(PaymentAccessory paymentAccessory, DefaultPinInformation defaultPinInformation) {
        this.paymentTextDisplayer.showPinInformation(paymentAccessory, defaultPinInformation);
    }
}
