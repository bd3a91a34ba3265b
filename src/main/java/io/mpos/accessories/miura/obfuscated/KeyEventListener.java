/*
 * Receives accessory key events together with the handler that reported them.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryKeyEvent;

public interface KeyEventListener {
  void update(MiuraResponseHandler miuraChainHandler, AccessoryKeyEvent accessoryKeyEvent);
}
