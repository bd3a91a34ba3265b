/*
 * Callback for PIN-entry interaction events together with a digit count from the handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;

public interface InteractionUpdateListener {
    void update(MiuraResponseHandler interactionUpdate, AccessoryInteractionUpdateEvent event, int pinDigits);
}
