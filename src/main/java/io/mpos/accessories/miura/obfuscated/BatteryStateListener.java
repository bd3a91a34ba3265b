/*
 * Receives battery updates through two separate callbacks, each giving a percentage with its
 * state, plus errors that carry the handler which failed.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.shared.errors.DefaultMposError;

public interface BatteryStateListener {
    void batteryStateChanged(int percent, AccessoryBatteryState state);

    void batteryChargeChanged(int percentCharged, AccessoryBatteryState state);

    void onError(MiuraResponseHandler handler, DefaultMposError error);
}
