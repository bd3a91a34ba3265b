/*
 * Supplies BuildVersionProvider objects, which need no inputs; create() returns one lazily built
 * shared factory, and each get() constructs a new provider.
 */
package com.fenvevo.base.common.config;

import ProviderFactories.Supplier;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BuildVersionProvider_Factory implements Supplier {
  @Override
  public BuildVersionProvider get() {
    return newInstance();
  }

  public static BuildVersionProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BuildVersionProvider newInstance() {
    return new BuildVersionProvider();
  }

  // Initialised by the JVM on first access, so INSTANCE is created once, lazily.
  public static final class InstanceHolder {
    private static final BuildVersionProvider_Factory INSTANCE = new BuildVersionProvider_Factory();

    private InstanceHolder() {}
  }
}
