/*
 * Reports the result of provisioning an accessory: dispatch does nothing for a null listener,
 * calls the success callback when no error is held and the failure callback otherwise.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryProvisionListener;

public class AccessoryProvisionInternalEvent extends ListenerDispatcher<AccessoryProvisionListener> {
  private Accessory mAccessory;
  private MposError mError;

  public AccessoryProvisionInternalEvent(Accessory accessory) {
    this.mAccessory = accessory;
  }

  public AccessoryProvisionInternalEvent(Accessory accessory, MposError error) {
    this.mAccessory = accessory;
    this.mError = error;
  }

  @Override
  public void dispatch(AccessoryProvisionListener listener) {
    if (listener == null) {
      return;
    }

    // The one-argument constructor leaves mError null, so it always yields success; the
    // two-argument constructor given a null error does too.
    if (this.mError == null) {
      listener.onAccessoryProvisionSuccess(this.mAccessory);
    } else {
      listener.onAccessoryProvisionFailure(this.mAccessory, this.mError);
    }

  }


}
