package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

/**
 * Callbacks for: ask for card data listener.
 */
public interface AskForCardDataListener {

    void aborted(AbortReason reason);

    void failure(MposError error);

    void success(CardData cardData);
}
