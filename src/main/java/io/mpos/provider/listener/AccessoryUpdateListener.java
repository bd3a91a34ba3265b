/*
 * Pairs an update check with an update install, each with a success and a failure callback. A
 * successful check carries the AccessoryUpdateRequirement that was found. Every callback names the
 * accessory, and failures add the error.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.errors.MposError;

/**
 * Results of checking for and installing accessory updates.
 */
public interface AccessoryUpdateListener extends MposListener {

    void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement requirement);

    void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error);

    void onAccessoryUpdateSuccess(Accessory accessory);

    void onAccessoryUpdateFailure(Accessory accessory, MposError error);
}
