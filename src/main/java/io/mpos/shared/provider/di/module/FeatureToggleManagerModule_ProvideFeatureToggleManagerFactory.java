/*
 * Builds a FeatureToggleManager by passing a FeatureToggleManagerProvider and the ProviderOptions
 * to FeatureToggleManagerModule.provideFeatureToggleManager. get() resolves the manager provider
 * before the options. The FeatureToggleManagerProvider input is the type that
 * FeatureToggleManagerProviderModule's factory assembles from caches, build type, backend API and
 * storage. A manager therefore sits at the end of that chain of inputs.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.provider.ProviderOptions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory implements Factory<FeatureToggleManager> {
  private final FeatureToggleManagerModule module;

  /**
   * Calling get() on this yields a FeatureToggleManagerProvider, not a FeatureToggleManager; the
   * manager comes from the module.
   */
  private final Provider<FeatureToggleManagerProvider> featureToggleManagerProvider;

  private final Provider<ProviderOptions> providerOptionsProvider;

  public FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory(
      FeatureToggleManagerModule module,
      Provider<FeatureToggleManagerProvider> featureToggleManagerProvider,
      Provider<ProviderOptions> providerOptionsProvider) {
    this.module = module;
    this.featureToggleManagerProvider = featureToggleManagerProvider;
    this.providerOptionsProvider = providerOptionsProvider;
  }

  @Override
  public FeatureToggleManager get() {
    return provideFeatureToggleManager(module, featureToggleManagerProvider.get(), providerOptionsProvider.get());
  }

  /**
   * Stores the providers only; neither is resolved until get() runs.
   */
  public static FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory create(
      FeatureToggleManagerModule module,
      Provider<FeatureToggleManagerProvider> featureToggleManagerProvider,
      Provider<ProviderOptions> providerOptionsProvider) {
    return new FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory(module, featureToggleManagerProvider, providerOptionsProvider);
  }

  public static FeatureToggleManager provideFeatureToggleManager(
      FeatureToggleManagerModule module, FeatureToggleManagerProvider featureToggleManagerProvider,
      ProviderOptions providerOptions) {
    // A null manager from the module throws NullPointerException.
    return Preconditions.checkNotNull(module.provideFeatureToggleManager(featureToggleManagerProvider, providerOptions));
  }
}
