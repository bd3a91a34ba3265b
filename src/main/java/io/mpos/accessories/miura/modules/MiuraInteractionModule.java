/*
 * Serves user interactions on the accessory: confirmation by key press and a credit/debit choice
 * entered as a number. The other interaction requests are left empty, or throw in the case of DCC.
 * The credit/debit listener is kept in a field so that the choice can be completed in two ways: by
 * the number typed on the device, or by a CREDIT_DEBIT_SELECTION response passed in through
 * continueWithAction. Confirmation follows the handler-chain pattern: register a key-press
 * handler, then remove it before reporting the result.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.InteractionResultListener;
import io.mpos.accessories.miura.obfuscated.KeyPressHandler;
import io.mpos.accessories.miura.obfuscated.MiuraAskForNumberComponent;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public class MiuraInteractionModule extends AbstractInteractionModule {

    /**
     * The listener from the latest credit/debit request. It is overwritten by each request,
     * including re-prompts, and is never cleared.
     */
    private InteractionCreditDebitSelectionListener creditDebitListener;

    private MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    public MiuraInteractionModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // A credit/debit response given by the app goes straight to the stored listener, using the
        // type from the response. Every other action is handled by the base class.
        if (action == TransactionAction.CREDIT_DEBIT_SELECTION) {
            // The cast assumes a CREDIT_DEBIT_SELECTION action always comes with the matching
            // response type.
            TransactionActionCreditDebitSelectionResponse specialResponse = (TransactionActionCreditDebitSelectionResponse) response;
            InteractionCreditDebitSelectionListener myListener = creditDebitListener;
            if (myListener != null) {
                myListener.success(mAccessory, specialResponse.getType());
            }
        } else {
            super.continueWithAction(action, response);
        }
    }

    @Override
    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener) {
    }

    @Override
    public void requestApplicationSelection(List<ApplicationInformation> candidateList, String[] debugLogEntries, InteractionApplicationSelectionListener listener) {
    }

    @Override
    public void requestConfirmation(final InteractionConfirmationListener listener) {
        // The key-press result is forwarded as is. The listener is called without a null check, so
        // it must not be null.
        KeyPressHandler keyPressHandler = new KeyPressHandler(getMiuraAccessory(), new InteractionResultListener() {
            @Override
            public void onResult(MiuraResponseHandler handler, InteractionResult result) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.success(mAccessory, result);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(keyPressHandler);
    }

    @Override
    public void requestCreditDebitSelection(final InteractionCreditDebitSelectionListener listener) {
        // Stored before prompting, so that continueWithAction can answer this request while the
        // device prompt is open.
        creditDebitListener = listener;
        // The int array and the number format are fixed here and not taken from the caller. With
        // auto-confirm, the component reports as soon as input is complete.
        AskForNumberInteractionParameters params = new AskForNumberInteractionParameters.Builder(new int[]{57, 58, 59})
                .autoConfirm(true)
                .numberFormat(1, 0)
                .build();
        MiuraAskForNumberComponent component = new MiuraAskForNumberComponent(getMiuraAccessory(), params, new AskForNumberListener() {
            @Override
            public void success(String input) {
                // Only "1" and "2" are accepted; for example, "3" or an empty input starts the
                // same request again.
                if (input.equals("1")) {
                    notifySuccess(TransactionActionCreditDebitSelectionResponse.Type.CREDIT, listener);
                } else if (input.equals("2")) {
                    notifySuccess(TransactionActionCreditDebitSelectionResponse.Type.DEBIT, listener);
                } else {
                    // The re-prompt is a new call with the same listener, so it stores the
                    // listener again and starts a new component.
                    requestCreditDebitSelection(listener);
                }
            }

            @Override
            public void failure(MposError error) {
                notifyFailure(error, listener);
            }

            @Override
            public void aborted(AbortReason reason) {
                notifyAborted(listener);
            }

            @Override
            public void skip() {
                Log.e("MiuraInteractionModule", "Skip not implemented");
                // A skip is reported to the caller the same way as a user abort.
                aborted(AbortReason.USER_ABORTED);
            }
        });
        component.start();
    }

    @Override
    public void requestDccSelection(Transaction transaction, DccSelectionRequestListener dccSelectionRequestListener) {
        // Any DCC request fails immediately, before the listener is used.
        throw new UnsupportedOperationException("Not able to request DCC selection on unsupported device.");
    }

    /**
     * These helpers report through getMiuraAccessory(), which is the same object as mAccessory,
     * and do nothing for a null listener.
     */
    private void notifyFailure(MposError error, InteractionCreditDebitSelectionListener listener) {
        if (listener != null) {
            listener.failure(getMiuraAccessory(), error);
        }
    }

    private void notifyAborted(InteractionCreditDebitSelectionListener listener) {
        if (listener != null) {
            listener.aborted(getMiuraAccessory());
        }
    }

    private void notifySuccess(TransactionActionCreditDebitSelectionResponse.Type type, InteractionCreditDebitSelectionListener listener) {
        if (listener != null) {
            listener.success(getMiuraAccessory(), type);
        }
    }
}
