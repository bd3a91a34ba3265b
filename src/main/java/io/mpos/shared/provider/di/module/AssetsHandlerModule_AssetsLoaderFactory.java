/*
 * Supplies an AssetsLoader straight from AssetsHandlerModule.assetsLoader, with no inputs besides
 * the module reference.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.platform.AssetsLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AssetsHandlerModule_AssetsLoaderFactory implements Factory<AssetsLoader> {
  private final AssetsHandlerModule module;

  public AssetsHandlerModule_AssetsLoaderFactory(AssetsHandlerModule module) {
    this.module = module;
  }

  @Override
  public AssetsLoader get() {
    return assetsLoader(module);
  }

  public static AssetsHandlerModule_AssetsLoaderFactory create(AssetsHandlerModule module) {
    return new AssetsHandlerModule_AssetsLoaderFactory(module);
  }

  public static AssetsLoader assetsLoader(AssetsHandlerModule module) {
    // This factory keeps no instance, so each call asks the module again; a null return throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.assetsLoader());
  }
}
