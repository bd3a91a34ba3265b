/*
 * Receives card events, updates to an earlier card event, and errors raised by a handler while
 * watching the card.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;

public interface CardEventListener {
    void onCardEvent(AccessoryCardEvent event);

    void onCardEventUpdate(AccessoryCardEvent cardEvent);

    void onError(MiuraResponseHandler handler, MposError error);
}
