/*
 * Supplies the Storage type that the feature toggle manager provider factory takes as its last
 * input, read from FeatureToggleManagerProviderModule.storage with no other dependencies.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.featuretoggles.Storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeatureToggleManagerProviderModule_StorageFactory implements Factory<Storage> {
  private final FeatureToggleManagerProviderModule module;

  public FeatureToggleManagerProviderModule_StorageFactory(
      FeatureToggleManagerProviderModule module) {
    this.module = module;
  }

  @Override
  public Storage get() {
    return storage(module);
  }

  public static FeatureToggleManagerProviderModule_StorageFactory create(
      FeatureToggleManagerProviderModule module) {
    return new FeatureToggleManagerProviderModule_StorageFactory(module);
  }

  public static Storage storage(FeatureToggleManagerProviderModule module) {
    // Each call asks the module again; a null storage throws NullPointerException.
    return Preconditions.checkNotNull(module.storage());
  }
}
