package io.mpos.shared.provider;

import providers.Provider2;

import io.mpos.platform.SqlDriverFactory;

import v2.Supplier;

/**
 * Unlike the module factories, every get() builds a new MposDatabaseProvider, and the result is
 * not passed through checkNotNull.
 */
public final class MposDatabaseProvider_Factory implements Supplier {
  private final Provider2 driverFactoryProvider;

  /**
   * The cast throws ClassCastException if the provider yields something other than a
   * SqlDriverFactory.
   */
  @Override
  public MposDatabaseProvider get() {
    return newInstance((SqlDriverFactory) driverFactoryProvider.get());
  }

  public MposDatabaseProvider_Factory(Provider2 driverFactoryProvider) {
    this.driverFactoryProvider = driverFactoryProvider;
  }

  public static MposDatabaseProvider_Factory create(Provider2 driverFactoryProvider) {
    return new MposDatabaseProvider_Factory(driverFactoryProvider);
  }

  public static MposDatabaseProvider newInstance(SqlDriverFactory driverFactory) {
    return new MposDatabaseProvider(driverFactory);
  }
}
