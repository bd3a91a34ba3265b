package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

/**
 * Base of an accessory's interaction module: asks the customer to choose or confirm on the device.
 */
public abstract class AbstractInteractionModule extends AbstractModule {

    protected AbstractInteractionModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Passes the integrator's answer to an action on to the accessory. Actions an accessory does
     * not handle itself are not supported and only logged.
     */
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        Log.w("AbstractInteractionModule", "Action " + action + " is not supported by " + mAccessory);
    }

    public abstract void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener);

    public abstract void requestApplicationSelection(List<ApplicationInformation> candidateList, String[] debugLogEntries, InteractionApplicationSelectionListener listener);

    public abstract void requestConfirmation(InteractionConfirmationListener listener);

    public abstract void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener);

    public abstract void requestDccSelection(Transaction transaction, DccSelectionRequestListener dccSelectionRequestListener);
}

