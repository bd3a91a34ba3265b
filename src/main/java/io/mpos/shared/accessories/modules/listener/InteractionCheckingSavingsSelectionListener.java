package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;
import io.mpos.paymentdetails.InteracAccountType;

/**
 * Callbacks for: interaction checking savings selection listener.
 */
public interface InteractionCheckingSavingsSelectionListener {

    void failure(MposError error);

    void success(InteracAccountType selected);
}
