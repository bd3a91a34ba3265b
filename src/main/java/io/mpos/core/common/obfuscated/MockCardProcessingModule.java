/*
 * Mock card processing module. startTransaction, after a long mock delay, takes the ICC listener
 * from the listener provider, keeps it and asks it for online authorization.
 * continueTransactionWithOnlineAuthorization reports approve or decline through that kept
 * listener, so it must come after startTransaction's delayed task has run. Card detection and
 * removal answer on a background thread after a short delay; abort and PIN requests answer on the
 * caller's thread.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.transactions.TransactionStatus;

import java.util.EnumSet;

import kotlin.jvm.functions.Function1;

/**
 * Card processing module for the mock accessory. The mock card is a chip card: it is detected on
 * the chip interface, the transaction goes online, and PIN entry is bypassed. Each answer comes
 * after a short mock delay on a background thread.
 */
public class MockCardProcessingModule extends AbstractCardProcessingModule {

    private final MockConfiguration mockConfiguration;
    private final MockDelay delay;
    private DefaultTransaction transaction;
    /**
     * Written by startTransaction's background task and read by the one of
     * continueTransactionWithOnlineAuthorization; volatile so the second thread sees the listener
     * the first one set.
     */
    private volatile CardProcessingStartTransactionListener transactionListener;

    public MockCardProcessingModule(MockConfiguration mockConfiguration, PaymentAccessory accessory, MockDelay delay) {
        super(accessory);
        this.mockConfiguration = mockConfiguration;
        this.delay = delay;
    }

    @Override
    public void abortTransaction(DefaultTransaction transaction, CardProcessingAbortTransactionListener listener) {
        // With a null listener nothing is reported and nothing else happens.
        if (listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    @Override
    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, EnumSet<CardProcessingTrait> traits, CardProcessingDetectCardListener listener) {
        // The requested interfaces and traits are not consulted: every detection reports an ICC
        // card, with null as the third argument.
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            listener.success(mAccessory, CardType.ICC, null);
            return null;
        });
    }

    @Override
    public void detectCardRemoval(CardProcessingRemoveCardListener listener, boolean ignoreCancels) {
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            listener.success(mAccessory);
            return null;
        });
    }

    /**
     * The card then approves what the backend approved online and declines anything else, through
     * the listener of its transaction.
     */
    @Override
    public void continueTransactionWithOnlineAuthorization(DefaultTransaction transaction, boolean onlineDialogSuccessful, CardProcessingContinueTransactionListener listener) {
        if (listener != null) {
            // The success of the continue call comes at once on the caller's thread, before the
            // delayed approve or decline.
            listener.success(mAccessory, transaction);
        }
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            // Approval needs both a successful online dialog and an APPROVED status: a true dialog
            // flag with APPROVED approves, while a false flag or any other status declines.
            if (onlineDialogSuccessful && transaction.getStatus() == TransactionStatus.APPROVED) {
                transactionListener.approved(mAccessory, transaction);
            } else {
                transactionListener.declined(mAccessory, transaction);
            }
            return null;
        });
    }

    @Override
    public void requestPIN(DefaultTransaction transaction, boolean allowPinBypass, CardProcessingRequestPINListener listener) {
        if (listener != null) {
            // PIN entry is always bypassed, whatever allowPinBypass says; with a null listener
            // nothing is reported.
            listener.bypass(mAccessory, transaction);
        }
    }

    @Override
    public void setNewTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void startTransaction(DefaultTransaction transaction, boolean allowPinBypass, AidEvaluator evaluator, EnumSet<ProcessingOptions.Behavior> behaviors, EnumSet<ActiveInterface> interfaces, Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listenerProvider) {
        this.transaction = transaction;
        Task.callInBackground(() -> {
            delay.waitDelayLong();
            // ICC is passed whatever interfaces were requested, and the listener is stored before
            // onlineAuthorization because the continue call that follows reads it.
            transactionListener = listenerProvider.invoke(ActiveInterface.ICC);
            transactionListener.onlineAuthorization(mAccessory, transaction);
            return null;
        });
    }
}
