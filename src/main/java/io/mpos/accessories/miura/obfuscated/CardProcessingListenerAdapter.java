/*
 * Adapts the callbacks that MIURA response handlers raise to a
 * CardProcessingStartTransactionListener, and passes the stored accessory as the first argument of
 * every forwarded call. Each callback that takes a handler first calls removeChainHandler and only
 * then notifies the listener, so the handler is detached before listener code runs. The listener
 * may be null: detaching still happens and canProcess answers false.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * The {@link CardProcessingListenerAdapter} implements a
 * {@link TransactionProcessingListener} that delegates the callbacks it
 * receives to another {@link CardProcessingStartTransactionListener}.
 */
public final class CardProcessingListenerAdapter implements TransactionProcessingListener {
    
    /**
     * Target of every forwarded callback; it may be null, so each use is guarded.
     */
    private CardProcessingStartTransactionListener listener;
    
    /**
     * Passed to the listener with each callback and used to detach handlers; it is dereferenced
     * without a null check.
     */
    private MiuraPaymentAccessory accessory;
    
    @Override
	public final void onStarted (final MiuraResponseHandler pHandler, final DefaultTransaction pTransaction) {
        // The handler is detached first, and even when there is no listener; the start is reported
        // as approved.
        accessory.removeChainHandler(pHandler);
        if (listener != null) {
        	listener.approved(accessory, pTransaction);
        }
    }

    @Override
    public final void onCompleted (final MiuraResponseHandler pHandler, final DefaultTransaction pTransaction) {
        accessory.removeChainHandler(pHandler);
        if (listener != null) {
        	listener.identified(accessory, pTransaction);
        }
    }

	@Override
	public final void onError (final MiuraResponseHandler pHandler, final DefaultTransaction pTransaction, final MposError pMposError) {
        accessory.removeChainHandler(pHandler);
        if (listener != null) {
        	listener.failure(accessory, pTransaction, pMposError);
        }
	}

    @Override
    public final boolean canProcess (final DefaultTransaction pTransaction) {
        // With no listener there is nobody to decide, so processing is refused by returning false.
        if (listener != null) {
        	return listener.continueAfterIdentification(accessory, pTransaction);
        }
        return false;
    }

	@Override
	public final void onCancelled (final MiuraResponseHandler pHandler, final DefaultTransaction pTransaction, final AbstractCardProcessingModule.CancelReason pCancelReason) {
        accessory.removeChainHandler(pHandler);
        if (listener != null) {
        	listener.cancel(accessory, pTransaction, pCancelReason);
        }
	}

	@Override
	public final void onCardRead (final MiuraResponseHandler pHandler, final DefaultTransaction pTransaction, final AbstractCardProcessingModule.CardType pCardType, final MagstripeInformation pInformation) {
        accessory.removeChainHandler(pHandler);
        if (listener != null) {
        	// The card read is reported as an alternative card, and the final argument here is
        	// always false.
        	listener.alternativeCard(accessory, pTransaction, pCardType, pInformation, false);
        }
	}

	@Override
	public final void onEmvError (final MiuraResponseHandler pHandler, final DefaultTransaction pTransaction, final AbstractCardProcessingModule.EmvErrorType pEmvErrorType, final AbstractCardProcessingModule.FallbackStatus pFallbackStatus) {
        accessory.removeChainHandler(pHandler);
        if (listener != null) {
        	listener.emvError(accessory, pTransaction, pEmvErrorType, pFallbackStatus);
        }
	}

	@Override
	public final void onCardProcessingStarted (final DefaultTransaction pTransaction) {
        // No handler is passed here, so nothing is detached; the listener is told of online
        // authorization.
        if (listener != null) {
        	listener.onlineAuthorization(accessory, pTransaction);
        }
	}
    
    /**
     * Creates a new {@link CardProcessingListenerAdapter} that delegates
     * the callbacks it receives to the given listener.
     * @param pListener the listener to receive callbacks.
     * @param pAccessory the accessory - used to remove handlers.
     */
    public CardProcessingListenerAdapter (final CardProcessingStartTransactionListener pListener, final MiuraPaymentAccessory pAccessory) {
        super();
        // Neither argument is checked; a null accessory fails only at the first callback that
        // detaches a handler.
        listener = pListener;
        accessory = pAccessory;
    }

	@Override
	public final void onAborted (final MiuraResponseHandler pHandler, final DefaultTransaction pTransaction) {
        accessory.removeChainHandler(pHandler);
        if (listener != null) {
        	// An abort is reported to the listener as a decline.
        	listener.declined(accessory, pTransaction);
        }
	}

}
