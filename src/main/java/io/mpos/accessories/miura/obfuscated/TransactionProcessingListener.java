/*
 * Callbacks through which a transaction-processing handler reports progress on a
 * DefaultTransaction. They cover start, card read, card-processing start, EMV errors with fallback
 * status, completion, cancellation with a reason, abort and failure. canProcess is the one query;
 * it answers whether a given transaction can be processed.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface TransactionProcessingListener {
    void onStarted(MiuraResponseHandler handler, DefaultTransaction transaction);

    void onError(MiuraResponseHandler handler, DefaultTransaction transaction, MposError error);

    void onCancelled(MiuraResponseHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason);

    void onCardRead(MiuraResponseHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation info);

    void onEmvError(MiuraResponseHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType type, AbstractCardProcessingModule.FallbackStatus status);

    void onCardProcessingStarted(DefaultTransaction transaction);

    void onCompleted(MiuraResponseHandler handler, DefaultTransaction transaction);

    boolean canProcess(DefaultTransaction transaction);

    void onAborted(MiuraResponseHandler handler, DefaultTransaction transaction);
}
