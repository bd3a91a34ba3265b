package io.mpos.accessories.components.card;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;

/**
 * Reads a card on the accessory without a payment, for example a loyalty card.
 */
public interface CardComponent extends AccessoryComponent {

    void readCard(ReadCardParameters parameters, ReadCardListener listener);
}
