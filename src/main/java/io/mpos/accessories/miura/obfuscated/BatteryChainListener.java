/*
 * Callback for a handler that reports the accessory's battery as a charge percentage with its
 * state, or reports an error, each tagged with the reporting handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;

public interface BatteryChainListener {
    void onBatteryState(MiuraResponseHandler handler, int percent, AccessoryBatteryState state);

    void onError(MiuraResponseHandler handler, MposError error);
}
