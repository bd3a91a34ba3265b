/*
 * Receives the events of one card-processing run on a payment accessory, from final outcomes to
 * requests that need an answer before the run goes on. Most callbacks name the source accessory
 * and the DefaultTransaction. Two callbacks return a boolean that goes back to the caller. The
 * language switch hands over a Runnable instead of returning a value, so its answer can come
 * later.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.List;
import java.util.Locale;

/**
 * Callbacks for: card processing start transaction listener.
 */
public interface CardProcessingStartTransactionListener {

    /**
     * Unlike the other callbacks, this one carries no accessory or transaction.
     */
    void accountSelection();

    /**
     * Besides the card type, it carries the magstripe details and an isFallback flag.
     */
    void alternativeCard(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation, boolean isFallback);

    void appSelection(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, List<ApplicationInformation> applicationsToSelectFrom);

    void approved(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction);

    void cancel(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, AbstractCardProcessingModule.CancelReason cancelReason);

    /**
     * The returned boolean is the implementor's answer, and the caller receives it directly.
     */
    boolean continueAfterIdentification(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction);

    /**
     * This also returns its answer to the caller as a boolean.
     */
    boolean dccSelection(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction);

    void declined(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction);

    void emvError(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

    void failure(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, MposError mposError);

    void identified(PaymentAccessory sourceAccessory, DefaultTransaction transaction);

    void manualApplicationSelection(PaymentAccessory sourceAccessory, DefaultTransaction transaction);

    void onlineAuthorization(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction);

    /**
     * Passes PIN progress both as PinInformation and as the raw String array.
     */
    void pinUpdate(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, PinInformation pinInformation, String[] rawData);

    /**
     * Takes both locale lists and the completionHandler Runnable, which the implementor runs once
     * it is done.
     */
    void switchToShopperLanguage(List<Locale> firmwareLanguages, List<Locale> defaultProfileLanguages, Runnable completionHandler);
}
