/*
 * Provides the LegacyOfflineStorageManager taken from the module's companion, given the
 * DefaultProvider that the wrapped Provider returns.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.shared.storage.LegacyOfflineStorageManager;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideStorageManagerFactory implements Factory {
  private final Provider defaultProvider;

  @Override
  public LegacyOfflineStorageManager get() {
    // Asks the untyped Provider anew on every call and casts its value, so a wrong type surfaces
    // here as ClassCastException.
    return provideStorageManager((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideStorageManagerFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideStorageManagerFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideStorageManagerFactory(defaultProvider);
  }

  public static LegacyOfflineStorageManager provideStorageManager(
      DefaultProvider defaultProvider) {
    // The companion's result is null-checked, so a missing storage manager fails as
    // NullPointerException at this point.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideStorageManager(defaultProvider));
  }
}
