/*
 * Builds an AssetsHandler by fetching an AssetsLoader from its provider and passing it to
 * AssetsHandlerModule.assetsHandler. get() resolves the loader again on every call. The static
 * assetsHandler lets a caller that already holds a loader skip the provider.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.platform.AssetsLoader;
import io.mpos.shared.helper.AssetsHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AssetsHandlerModule_AssetsHandlerFactory implements Factory<AssetsHandler> {
  private final AssetsHandlerModule module;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  public AssetsHandlerModule_AssetsHandlerFactory(AssetsHandlerModule module,
      Provider<AssetsLoader> assetsLoaderProvider) {
    this.module = module;
    this.assetsLoaderProvider = assetsLoaderProvider;
  }

  @Override
  public AssetsHandler get() {
    return assetsHandler(module, assetsLoaderProvider.get());
  }

  public static AssetsHandlerModule_AssetsHandlerFactory create(AssetsHandlerModule module,
      Provider<AssetsLoader> assetsLoaderProvider) {
    return new AssetsHandlerModule_AssetsHandlerFactory(module, assetsLoaderProvider);
  }

  public static AssetsHandler assetsHandler(AssetsHandlerModule module, AssetsLoader loader) {
    // A null from the module throws NullPointerException here instead of reaching the caller.
    return Preconditions.checkNotNull(module.assetsHandler(loader));
  }
}
