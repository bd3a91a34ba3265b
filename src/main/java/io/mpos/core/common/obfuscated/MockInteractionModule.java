/*
 * Each request is answered synchronously inside the call with a fixed choice, so the listener's
 * callback has already run when the request method returns, and no prompt reaches the accessory or
 * a person. The methods keep no state between calls and can be called in any order, or repeatedly,
 * with the same answer.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Interaction module for the mock accessory. The mock customer answers every question at once:
 * the checking account, the first offered application, yes to a confirmation, credit, and no DCC.
 */
public class MockInteractionModule extends AbstractInteractionModule {

    private final MockConfiguration mockConfiguration;

    public MockInteractionModule(MockConfiguration mockConfiguration, PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
        this.mockConfiguration = mockConfiguration;
    }

    @Override
    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener) {
        // The account type is fixed, and nothing about the transaction or card is consulted, so
        // every Interac account selection reports checking.
        listener.success(InteracAccountType.CHECKING);
    }

    @Override
    public void requestApplicationSelection(List<ApplicationInformation> candidateList, String[] debugLogEntries, InteractionApplicationSelectionListener listener) {
        // The full candidate list goes back unchanged along with the pick. For candidates [A, B]
        // the listener gets A, and for an empty list it gets null as the selection rather than a
        // failure.
        listener.success(mAccessory, candidateList, candidateList.isEmpty() ? null : candidateList.get(0));
    }

    @Override
    public void requestConfirmation(InteractionConfirmationListener listener) {
        listener.success(mAccessory, InteractionResult.YES);
    }

    @Override
    public void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener) {
        listener.success(mAccessory, TransactionActionCreditDebitSelectionResponse.Type.CREDIT);
    }

    @Override
    public void requestDccSelection(Transaction transaction, DccSelectionRequestListener dccSelectionRequestListener) {
        // false is the dccAccepted answer, so the offer is declined every time, and the
        // transaction argument is not read.
        dccSelectionRequestListener.success(mAccessory, false);
    }
}
