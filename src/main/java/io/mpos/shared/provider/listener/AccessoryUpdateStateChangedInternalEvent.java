/*
 * Carries the result of either an update check or an update itself to an AccessoryUpdateListener.
 * A non-null AccessoryUpdateRequirement picks the check callbacks over the update callbacks, and
 * the use of an error constructor picks failure over success, giving four outcomes.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryUpdateListener;

public final class AccessoryUpdateStateChangedInternalEvent extends ListenerDispatcher<AccessoryUpdateListener> {
  Accessory mAccessory;
  AccessoryUpdateRequirement mRequirement;
  MposError mError;
  /**
   * Set only by the error constructors, so failure is reported even when the error passed in is
   * null.
   */
  boolean mIsError;

  public AccessoryUpdateStateChangedInternalEvent(AccessoryUpdateRequirement requirement, Accessory accessory) {
    this.mRequirement = requirement;
    this.mAccessory = accessory;
  }

  public AccessoryUpdateStateChangedInternalEvent(Accessory accessory) {
    this.mAccessory = accessory;
  }

  public AccessoryUpdateStateChangedInternalEvent(Accessory accessory, MposError error) {
    this(accessory);
    this.mError = error;
    this.mIsError = true;
  }

  public AccessoryUpdateStateChangedInternalEvent(AccessoryUpdateRequirement requirement, Accessory accessory, MposError error) {
    // Chains through the error constructor first and then stores the requirement, so a non-null
    // requirement routes the event to the check-failure callback and a null one to the
    // update-failure callback.
    this(accessory, error);
    this.mRequirement = requirement;
  }

  @Override
  public void dispatch(AccessoryUpdateListener listener) {
    if (mRequirement == null) {
      if (mIsError) {
        listener.onAccessoryUpdateFailure(mAccessory, mError);
      } else {
        listener.onAccessoryUpdateSuccess(mAccessory);
      }
    } else {
      if (mIsError) {
        listener.onAccessoryCheckUpdateFailure(mAccessory, mError);
      } else {
        listener.onAccessoryCheckUpdateSuccess(mAccessory, mRequirement);
      }
    }

  }
}
