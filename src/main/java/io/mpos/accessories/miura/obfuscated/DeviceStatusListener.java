/*
 * Receives accessory state changes together with the handler that produced them.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryState;

public interface DeviceStatusListener {
  void update(MiuraResponseHandler miuraChainHandler, AccessoryState accessoryState);
}
