/*
 * Supplies an MposDatabaseProvider by passing a PlatformToolkit to PersistenceModule, so the
 * database provider depends on whatever toolkit the graph binds.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.provider.MposDatabaseProvider;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PersistenceModule_MposDatabaseProviderFactory implements Factory<MposDatabaseProvider> {
  private final PersistenceModule module;

  /**
   * Source of the PlatformToolkit, the only input this binding needs.
   */
  private final Provider<PlatformToolkit> platformToolkitProvider;

  public PersistenceModule_MposDatabaseProviderFactory(PersistenceModule module,
      Provider<PlatformToolkit> platformToolkitProvider) {
    this.module = module;
    this.platformToolkitProvider = platformToolkitProvider;
  }

  @Override
  public MposDatabaseProvider get() {
    // The toolkit is resolved from its provider on each call before the module is invoked.
    return mposDatabaseProvider(module, platformToolkitProvider.get());
  }

  public static PersistenceModule_MposDatabaseProviderFactory create(PersistenceModule module,
      Provider<PlatformToolkit> platformToolkitProvider) {
    return new PersistenceModule_MposDatabaseProviderFactory(module, platformToolkitProvider);
  }

  public static MposDatabaseProvider mposDatabaseProvider(PersistenceModule instance,
      PlatformToolkit platformToolkit) {
    // NullPointerException is thrown if the module gives back no database provider.
    return Preconditions.checkNotNull(instance.mposDatabaseProvider(platformToolkit));
  }
}
