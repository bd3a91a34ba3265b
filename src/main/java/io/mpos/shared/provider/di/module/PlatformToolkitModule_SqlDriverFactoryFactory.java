/*
 * Derives a SqlDriverFactory from a PlatformToolkit through PlatformToolkitModule, so the driver
 * factory depends on the same toolkit type that the PlatformToolkit factory in this package
 * produces.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SqlDriverFactory;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PlatformToolkitModule_SqlDriverFactoryFactory implements Factory<SqlDriverFactory> {
  private final PlatformToolkitModule module;

  /**
   * Supplies the PlatformToolkit that is handed to the module.
   */
  private final Provider<PlatformToolkit> toolkitProvider;

  public PlatformToolkitModule_SqlDriverFactoryFactory(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    this.module = module;
    this.toolkitProvider = toolkitProvider;
  }

  @Override
  public SqlDriverFactory get() {
    // Resolves the toolkit on each call and passes it through; no driver factory is kept between
    // calls.
    return sqlDriverFactory(module, toolkitProvider.get());
  }

  public static PlatformToolkitModule_SqlDriverFactoryFactory create(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    return new PlatformToolkitModule_SqlDriverFactoryFactory(module, toolkitProvider);
  }

  public static SqlDriverFactory sqlDriverFactory(PlatformToolkitModule instance,
      PlatformToolkit toolkit) {
    // checkNotNull raises NullPointerException if the module returns null.
    return Preconditions.checkNotNull(instance.sqlDriverFactory(toolkit));
  }
}
