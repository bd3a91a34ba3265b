/*
 * Creates StubRefreshTokenProvider objects: get() delegates to newInstance(), which constructs a
 * new provider each time, and create() returns the one factory instance kept in InstanceHolder.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import v2.c_2;

public final class StubRefreshTokenProvider_Factory implements c_2 {
  @Override
  public StubRefreshTokenProvider get() {
    return newInstance();
  }

  public static StubRefreshTokenProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubRefreshTokenProvider newInstance() {
    return new StubRefreshTokenProvider();
  }

  public static final class InstanceHolder {
    private static final StubRefreshTokenProvider_Factory INSTANCE = new StubRefreshTokenProvider_Factory();

    private InstanceHolder() {}
  }
}
