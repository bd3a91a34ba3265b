/*
 * Reports whether provisioning an accessory worked. Both callbacks name the accessory, and a
 * failure adds the error.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of provisioning an accessory.
 */
public interface AccessoryProvisionListener extends MposListener {

    void onAccessoryProvisionSuccess(Accessory accessory);

    void onAccessoryProvisionFailure(Accessory accessory, MposError error);
}
