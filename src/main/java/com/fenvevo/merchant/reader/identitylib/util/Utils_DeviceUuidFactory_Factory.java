/*
 * Creates Utils.DeviceUuidFactory objects: the stored Context source is read on every get(), cast
 * to Context and passed to newInstance(), so each call yields a new DeviceUuidFactory.
 */
package com.fenvevo.merchant.reader.identitylib.util;

import E2.a_2;

import android.content.Context;

import v2.c_2;

public final class Utils_DeviceUuidFactory_Factory implements c_2 {
  private final a_2 contextProvider;

  public Utils_DeviceUuidFactory_Factory(a_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Utils.DeviceUuidFactory get() {
    return newInstance((Context) contextProvider.get());
  }

  public static Utils_DeviceUuidFactory_Factory create(a_2 contextProvider) {
    return new Utils_DeviceUuidFactory_Factory(contextProvider);
  }

  public static Utils.DeviceUuidFactory newInstance(Context context) {
    return new Utils.DeviceUuidFactory(context);
  }
}
