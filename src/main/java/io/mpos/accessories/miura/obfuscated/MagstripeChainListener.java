/*
 * Callback for a magstripe read: it delivers the card type with the stripe data, a cancellation
 * with its reason, or an error. Each call carries the handler that produced it, so one listener
 * can serve several handlers.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface MagstripeChainListener {

    void onMagstripeCard(MiuraResponseHandler handler,
                         AbstractCardProcessingModule.CardType type,
                         MagstripeInformation magstripeInformation);

    void onCancel(MiuraResponseHandler handler, AbstractCardProcessingModule.CancelReason cancelReason);

    void onError(MiuraResponseHandler handler, MposError error);
}
