/*
 * Produces StubAuthRequestProvider objects; get() and newInstance() build a new one per call,
 * while create() returns one shared factory.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import v2.c_2;

public final class StubAuthRequestProvider_Factory implements c_2 {
  @Override
  public StubAuthRequestProvider get() {
    return newInstance();
  }

  public static StubAuthRequestProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubAuthRequestProvider newInstance() {
    return new StubAuthRequestProvider();
  }

  /**
   * Lazy holder: INSTANCE is created when create() first reads it.
   */
  public static final class InstanceHolder {
    private static final StubAuthRequestProvider_Factory INSTANCE = new StubAuthRequestProvider_Factory();

    private InstanceHolder() {}
  }
}
