/*
 * Factory for StubTokenProvider: every get() returns a new provider through newInstance(), while
 * create() always returns the same factory from InstanceHolder.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import v2.c_2;

public final class StubTokenProvider_Factory implements c_2 {
  @Override
  public StubTokenProvider get() {
    return newInstance();
  }

  public static StubTokenProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubTokenProvider newInstance() {
    return new StubTokenProvider();
  }

  public static final class InstanceHolder {
    private static final StubTokenProvider_Factory INSTANCE = new StubTokenProvider_Factory();

    private InstanceHolder() {}
  }
}
