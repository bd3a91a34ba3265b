/*
 * Creates MposDatabaseProvider objects, each from the SqlDriverFactory supplied by an injected
 * Provider.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.platform.SqlDriverFactory;

import dagger.internal.Factory;

public final class MposDatabaseProvider_Factory implements Factory {
  private final Provider driverFactoryProvider;

  @Override
  public MposDatabaseProvider get() {
    // Builds a new MposDatabaseProvider on every call, so sharing one instance has to come from
    // whatever wraps this factory.
    return newInstance((SqlDriverFactory) driverFactoryProvider.get());
  }

  public MposDatabaseProvider_Factory(Provider driverFactoryProvider) {
    this.driverFactoryProvider = driverFactoryProvider;
  }

  public static MposDatabaseProvider_Factory create(Provider driverFactoryProvider) {
    return new MposDatabaseProvider_Factory(driverFactoryProvider);
  }

  /**
   * There is no null check because a constructor cannot return null. A null driverFactory is
   * passed on as is.
   */
  public static MposDatabaseProvider newInstance(SqlDriverFactory driverFactory) {
    return new MposDatabaseProvider(driverFactory);
  }
}
