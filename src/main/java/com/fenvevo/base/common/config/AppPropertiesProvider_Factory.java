/*
 * Supplies AppPropertiesProvider objects built from a Context and a ConfigProvider, both read from
 * their Provider2 fields on each get() call.
 */
package com.fenvevo.base.common.config;

import ProviderHolder.Provider2;

import android.content.Context;

import ProviderFactories.Supplier;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppPropertiesProvider_Factory implements Supplier {
  private final Provider2 contextProvider;

  private final Provider2 configProvider;

  public AppPropertiesProvider_Factory(Provider2 contextProvider,
      Provider2 configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AppPropertiesProvider get() {
    // Java evaluates arguments left to right, so contextProvider is queried before configProvider;
    // if the Context lookup or cast throws, configProvider is never called.
    return newInstance((Context) contextProvider.get(), (ConfigProvider) configProvider.get());
  }

  public static AppPropertiesProvider_Factory create(Provider2 contextProvider,
      Provider2 configProvider) {
    return new AppPropertiesProvider_Factory(contextProvider, configProvider);
  }

  public static AppPropertiesProvider newInstance(Context context, ConfigProvider configProvider) {
    return new AppPropertiesProvider(context, configProvider);
  }
}
