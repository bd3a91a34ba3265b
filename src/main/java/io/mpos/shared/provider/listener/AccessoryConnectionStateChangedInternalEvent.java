/*
 * The flags choose one of six listener callbacks: cancel-connect is checked first, then connect,
 * and anything else counts as disconnect, each split by whether an error constructor was used. No
 * constructor sets the cancel flag, so setCancelConnect must be called before dispatch for that
 * branch to be taken.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryConnectionStateListener;

/**
 * An event to dispatch that informs listeners about accessory connect, disconnect and cancel-connect results.
 */
public class AccessoryConnectionStateChangedInternalEvent extends ListenerDispatcher<AccessoryConnectionStateListener> {
  boolean mIsConnect;
  boolean mIsCancelConnect;
  Accessory mAccessory;
  MposError mError;
  /**
   * Set only by the error constructors; it, not a null check on mError, picks failure, so an error
   * constructor given a null error still reports failure.
   */
  boolean mIsError;

  public AccessoryConnectionStateChangedInternalEvent(boolean isConnect, Accessory accessory) {
    this.mIsConnect = isConnect;
    this.mAccessory = accessory;
  }

  public AccessoryConnectionStateChangedInternalEvent(boolean isConnect, MposError error) {
    // The accessory stays null here, which fits the connect-failure callback, as it passes only
    // the error.
    this(isConnect, null, error);
  }

  public AccessoryConnectionStateChangedInternalEvent(boolean isConnect, Accessory accessory, MposError error) {
    this(isConnect, accessory);
    this.mError = error;
    this.mIsError = true;
  }

  public void setCancelConnect(boolean cancelConnect) {
    this.mIsCancelConnect = cancelConnect;
  }

  @Override
  public void dispatch(AccessoryConnectionStateListener listener) {
    // Example: an event built with (false, accessory) and then setCancelConnect(true) goes to
    // onAccessoryCancelConnectSuccess even though mIsConnect is false.
    if (mIsCancelConnect) {
      if (mIsError) {
        listener.onAccessoryCancelConnectFailure(mAccessory, mError);
      } else {
        listener.onAccessoryCancelConnectSuccess(mAccessory);
      }
    } else if (mIsConnect) {
      if (mIsError) {
        listener.onAccessoryConnectFailure(mError);
      } else {
        listener.onAccessoryConnectSuccess(mAccessory);
      }
    } else {
      if (mIsError) {
        listener.onAccessoryDisconnectFailure(mAccessory, mError);
      } else {
        listener.onAccessoryDisconnectSuccess(mAccessory);
      }
    }
  }

  @Override
  public String toString() {
    return "AccessoryConnectionStateChangedInternalEvent{" +
        "mIsConnect=" + mIsConnect +
        ", mIsCancelConnect=" + mIsCancelConnect +
        ", mAccessory=" + mAccessory +
        ", mError=" + mError +
        ", mIsError=" + mIsError +
        '}';
  }
}
