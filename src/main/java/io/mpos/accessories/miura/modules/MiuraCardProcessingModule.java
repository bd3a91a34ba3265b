/*
 * Adapts the generic card-processing calls (abort, online authorisation result, card detection,
 * card removal, PIN entry and transaction start) to the accessory's chain of response handlers.
 * Each operation builds one handler with a callback, registers it through addAndSetupChainHandler,
 * and, once the handler reports, removes it from the chain and then notifies the caller's
 * listener. Card removal is the exception with extra state: a per-call flag lets either a device
 * status callback or a timer report the outcome, and whichever comes first wins. The NFC
 * transaction handler created by startTransaction is kept so that setNewTransaction can later
 * point it at another transaction.
 */
package io.mpos.accessories.miura.modules;

import bolts.Task;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.FileDigests;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AbortWithConfirmationHandler;
import io.mpos.accessories.miura.obfuscated.CardDetectionHandler;
import io.mpos.accessories.miura.obfuscated.CardProcessingListenerAdapter;
import io.mpos.accessories.miura.obfuscated.CardStatusChainHandler;
import io.mpos.accessories.miura.obfuscated.CommandListener;
import io.mpos.accessories.miura.obfuscated.IccAuthorisationHandler;
import io.mpos.accessories.miura.obfuscated.MagstripeChainListener;
import io.mpos.accessories.miura.obfuscated.MiuraNfcTxHandler;
import io.mpos.accessories.miura.obfuscated.MiuraOnlinePinChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.TransactionChainHandler;
import io.mpos.accessories.miura.obfuscated.TransactionHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;

import java.util.EnumSet;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

/**
 * All listener callbacks go through null-checked notify helpers, except in requestPIN, which calls
 * its listener directly and so needs a non-null one.
 */
public class MiuraCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Set only when startTransaction takes the NFC path, and kept until a later NFC start replaces
     * it.
     */
    private MiuraNfcTxHandler transactionHandler;
    private AtomicBoolean removalHandled = new AtomicBoolean(false);

    private MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    public MiuraCardProcessingModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void abortTransaction(final DefaultTransaction transaction, final CardProcessingAbortTransactionListener listener) {

        PaymentDetailsSource src = transaction.getPaymentDetails().getSource();
        // True only for the two contactless sources. Contact, magstripe or any other source passes
        // false to the abort handler.
        final boolean isSwipingDevice = src == PaymentDetailsSource.NFC_ICC || src == PaymentDetailsSource.NFC_MAGSTRIPE;

        // The abort outcome reaches the caller only through this listener. The handler is taken
        // off the chain on both success and error, so a failed abort leaves nothing registered.
        AbortWithConfirmationHandler handler = new AbortWithConfirmationHandler(getMiuraAccessory(), isSwipingDevice, new CommandListener() {
            @Override
            public void onSuccess(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyAbortSuccess(listener, transaction);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyAbortFailure(listener, transaction, error);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, boolean success, final CardProcessingContinueTransactionListener listener) {

        // The success flag is passed unchanged to the handler, which carries the online
        // authorisation result to the card. The listener reports only whether that step itself
        // completed.
        IccAuthorisationHandler handler = new IccAuthorisationHandler(getMiuraAccessory(), new CommandListener() {
            @Override
            public void onSuccess(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyContinueSuccess(listener, transaction);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyContinueFailure(listener, transaction, error);
            }
        }, success, transaction);
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void detectCardOnInterface(EnumSet<ActiveInterface> activeInterfaces, EnumSet<CardProcessingTrait> traits, final CardProcessingDetectCardListener listener) {
        // The listener is handed to the base class before detection starts, in addition to being
        // captured by the callbacks below.
        setCardDetectionListener(listener);

        // Opt-out support comes from the caller's traits rather than from the accessory.
        boolean supportsOptOut = traits.contains(CardProcessingTrait.OPT_OUT_AVAILABLE);

        // The detection outcome arrives as exactly one of error, cancel or magstripe card. Each
        // one removes the handler before forwarding, so the chain never keeps a finished detection
        // handler.
        CardDetectionHandler handler = new CardDetectionHandler(getMiuraAccessory(), new MagstripeChainListener() {

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyDetectFailure(listener, error);
            }

            @Override
            public void onCancel(MiuraResponseHandler handler, CancelReason reason) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyDetectCancel(listener, reason);
            }

            @Override
            public void onMagstripeCard(MiuraResponseHandler handler, CardType cardType, MagstripeInformation information) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyDetectSuccess(listener, cardType, information);
            }
        }, activeInterfaces, supportsOptOut);

        // Registration comes last so the handler is fully built, with its callback and interfaces,
        // before the accessory can drive it.
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void detectCardRemoval(final CardProcessingRemoveCardListener listener, final boolean canceled) {
        Objects.toString(mAccessory.getLastCardEvent());
        // Short path: if the accessory's last card event already says removed, success is reported
        // at once and no device command or timer is started.
        if (mAccessory.getLastCardEvent() == AccessoryCardEvent.REMOVED) {
            removalHandled = new AtomicBoolean(true);
            notifyRemoveSuccess(listener);
            return;
        }
        // A new flag for every call, so an outcome from an earlier removal wait can never suppress
        // this one. The callbacks and the timeout all capture this same instance.
        final AtomicBoolean handled = new AtomicBoolean(false);
        removalHandled = handled;
        final CardStatusChainHandler handler = new CardStatusChainHandler(getMiuraAccessory(), new CommandListener() {
            @Override
            public void onSuccess(MiuraResponseHandler handler) {
                // getAndSet makes the first reporter win. If the timer has already fired, a late
                // status reply is dropped instead of notifying the listener twice.
                if (!handled.getAndSet(true)) {
                    getMiuraAccessory().removeChainHandler(handler);
                    notifyRemoveSuccess(listener);                }
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                if (!handled.getAndSet(true)) {
                    getMiuraAccessory().removeChainHandler(handler);
                    notifyRemoveFailure(listener, error);
                }
            }
        }, (handler1, reason) -> cancelRemoval(canceled, listener, handler1, reason));

        // The timeout starts before the handler is registered. If the card status never arrives,
        // onRemovalTimeout reports removal after CARD_REMOVAL_TIMEOUT_MILLISECONDS.
        Task.delay(CARD_REMOVAL_TIMEOUT_MILLISECONDS).continueWith(task -> onRemovalTimeout(handled, handler, listener, task));
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }


    /**
     * Cancel path of the removal wait. It does not touch the shared flag, so a timeout that is
     * still pending can still call notifyRemoveSuccess afterwards.
     */
    private void cancelRemoval(boolean canceled, CardProcessingRemoveCardListener listener, MiuraResponseHandler handler1, CancelReason reason) {
        // When the caller asked with canceled set, the cancel is swallowed: the handler stays
        // registered and the listener is not told.
        if (canceled) {
            return;
        }
        getMiuraAccessory().removeChainHandler(handler1);
        if (listener != null) {
            listener.cancel(mAccessory, reason);
        }
    }

    @Override
    public void requestPIN(final DefaultTransaction transaction, boolean onlinePinRequired, final CardProcessingRequestPINListener listener) {
        // The four callbacks receive the handler back as a plain Object and cast it before
        // removing it from the chain. The same handler type is built here, so the cast matches.
        MiuraOnlinePinChainHandler handler = new MiuraOnlinePinChainHandler(getMiuraAccessory(), transaction, onlinePinRequired, new GenericOperationSuccessCancelBypassFailureListener() {
            @Override
            public void onOperationSuccess(Object operation, Object digests) {
                MiuraOnlinePinChainHandler handler = (MiuraOnlinePinChainHandler) operation;
                FileDigests fileDigests = (FileDigests) digests;
                getMiuraAccessory().removeChainHandler(handler);
                // Success hands the listener the four digests from the FileDigests object, in
                // primary, secondary, tertiary and quaternary order.
                listener.success(mAccessory, transaction, fileDigests.getPrimaryDigest(), fileDigests.getSecondaryDigest(), fileDigests.getTertiaryDigest(), fileDigests.getQuaternaryDigest());
            }

            @Override
            public void onOperationCancel(Object operation) {
                MiuraOnlinePinChainHandler handler = (MiuraOnlinePinChainHandler) operation;
                getMiuraAccessory().removeChainHandler(handler);
                listener.cancel(mAccessory, transaction);
            }

            @Override
            public void onOperationBypass(Object operation) {
                MiuraOnlinePinChainHandler handler = (MiuraOnlinePinChainHandler) operation;
                getMiuraAccessory().removeChainHandler(handler);
                listener.bypass(mAccessory, transaction);
            }

            @Override
            public void onOperationFailure(Object operation, MposError error) {
                MiuraOnlinePinChainHandler handler = (MiuraOnlinePinChainHandler) operation;
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, transaction, error);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void setNewTransaction(DefaultTransaction transaction) {
        // This only works after startTransaction has taken the NFC branch. Otherwise the field is
        // null, or still refers to the handler from an earlier NFC start.
        transactionHandler.setTransaction(transaction);
    }

    @Override
    public void startTransaction(DefaultTransaction transaction, boolean debitAllowedWithSignature, AidEvaluator applicationEvaluator, EnumSet<ProcessingOptions.Behavior> behaviors, EnumSet<ActiveInterface> activeInterfaces, Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listener) {
        // NFC is checked first. If it is active, it takes over the whole transaction and the
        // remaining interfaces become extras for the NFC handler.
        AbstractCardProcessingModule.ActiveInterface firstInterface = AbstractCardProcessingModule.ActiveInterface.NFC;
        TransactionChainHandler handler;
        if (activeInterfaces.contains(firstInterface)) {
            // Cloning keeps the caller's set unchanged. For example, active {NFC, ICC} gives
            // additional {ICC}, and the listener factory is invoked with NFC.
            EnumSet<AbstractCardProcessingModule.ActiveInterface> additionalInterfaces = activeInterfaces.clone();
            additionalInterfaces.remove(firstInterface);
            MiuraNfcTxHandler txHandler = new MiuraNfcTxHandler(getMiuraAccessory(), transaction, additionalInterfaces, new CardProcessingListenerAdapter((CardProcessingStartTransactionListener) listener.invoke(firstInterface), getMiuraAccessory()));
            handler = txHandler;
            transactionHandler = txHandler;
        } else {
            // Without NFC, the listener factory is always asked for the ICC listener, even if the
            // active set holds some other interface.
            handler = new TransactionHandler(getMiuraAccessory(), transaction, new CardProcessingListenerAdapter((CardProcessingStartTransactionListener) listener.invoke(AbstractCardProcessingModule.ActiveInterface.ICC), getMiuraAccessory()));
        }
        // Each branch registers exactly one handler. Only the NFC one is also remembered for
        // setNewTransaction.
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    // Reports the card as removed if no removal event arrived before the timeout
    private Void onRemovalTimeout(AtomicBoolean handled, CardStatusChainHandler handler, final CardProcessingRemoveCardListener listener, Task<Void> task) {
        // Whichever of the timeout and the status callbacks sets this wait's flag first reports
        // its outcome. The later one does nothing.
        if (!handled.getAndSet(true)) {
            // The status handler is detached here because its own callbacks will now be ignored by
            // the flag check.
            getMiuraAccessory().removeChainHandler(handler);
            notifyRemoveSuccess(listener);
        }
        return null;
    }

    /**
     * These helpers only guard against a null listener and pass mAccessory as the reporting
     * accessory.
     */
    private void notifyAbortSuccess(CardProcessingAbortTransactionListener listener, DefaultTransaction transaction) {
        if (listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    private void notifyAbortFailure(CardProcessingAbortTransactionListener listener, DefaultTransaction transaction, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, error);
        }
    }

    private void notifyContinueSuccess(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction) {
        if (listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    private void notifyContinueFailure(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, error);
        }
    }

    private void notifyDetectFailure(CardProcessingDetectCardListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    private void notifyDetectCancel(CardProcessingDetectCardListener listener, AbstractCardProcessingModule.CancelReason reason) {
        if (listener != null) {
            listener.cancel(mAccessory, reason);
        }
    }

    private void notifyDetectSuccess(CardProcessingDetectCardListener listener, AbstractCardProcessingModule.CardType cardType, MagstripeInformation information) {
        if (listener != null) {
            listener.success(mAccessory, cardType, information);
        }
    }

    private void notifyRemoveSuccess(CardProcessingRemoveCardListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    private void notifyRemoveFailure(CardProcessingRemoveCardListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }


}
