/*
 * Callback for an accessory key request, receiving either an MposError or the resulting
 * AccessoryKeys.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryKeys;

public interface AccessoryKeysListener {
    void onFailure(MposError mposError);

    void onSuccess(AccessoryKeys accessoryKeys);
}
