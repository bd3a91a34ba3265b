/*
 * Reports a choice from a list of card applications on an accessory. Both outcomes return the
 * offered list; success adds the chosen ApplicationInformation, and failure the MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;

import java.util.List;

/**
 * Callbacks for: interaction application selection listener.
 */
public interface InteractionApplicationSelectionListener {

    void failure(Accessory accessory, List<ApplicationInformation> applications, MposError mposError);

    void success(Accessory accessory, List<ApplicationInformation> applications, ApplicationInformation applicationInformation);
}
