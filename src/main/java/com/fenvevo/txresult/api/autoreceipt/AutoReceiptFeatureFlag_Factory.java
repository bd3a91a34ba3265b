/*
 * Builds AutoReceiptFeatureFlag objects from two providers, one for remote config and one for user
 * details. get() asks both providers for fresh values on each call, while newInstance() takes
 * ready values directly.
 */
package com.fenvevo.txresult.api.autoreceipt;

import ProviderHolder.Provider2;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.UserDetailsProvider;

import ProviderFactories.Supplier;

public final class AutoReceiptFeatureFlag_Factory implements Supplier
{
  private final Provider2 remoteConfigProvider;

  private final Provider2 userDetailsProvider;

  public AutoReceiptFeatureFlag_Factory(Provider2 remoteConfigProvider,
                                        Provider2 userDetailsProvider)
  {
    this.remoteConfigProvider = remoteConfigProvider;
    this.userDetailsProvider = userDetailsProvider;
  }

  @Override
  public AutoReceiptFeatureFlag get()
  {
    // The providers are untyped, so these casts throw ClassCastException if a provider yields some
    // other type.
    return newInstance((RemoteConfig) this.remoteConfigProvider.get(),
        (UserDetailsProvider) this.userDetailsProvider.get());
  }

  /**
   * Stores the providers without checking them, so a null provider only fails later, in get().
   */
  public static AutoReceiptFeatureFlag_Factory create(Provider2 remoteConfigProvider,
                                                      Provider2 userDetailsProvider)
  {
    return new AutoReceiptFeatureFlag_Factory(remoteConfigProvider, userDetailsProvider);
  }

  public static AutoReceiptFeatureFlag newInstance(RemoteConfig remoteConfig, UserDetailsProvider userDetailsProvider)
  {
    return new AutoReceiptFeatureFlag(remoteConfig, userDetailsProvider);
  }
}
