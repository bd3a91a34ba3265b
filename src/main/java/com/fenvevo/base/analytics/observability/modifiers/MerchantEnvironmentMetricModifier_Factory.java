package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import ProviderFactories.LazyProviders;
import ProviderFactories.Supplier;

import LazyValues.Lazy;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MerchantEnvironmentMetricModifier_Factory implements Supplier {
  private final Provider2 userDetailsProvider;

  private final Provider2 environmentHandlerProvider;

  public MerchantEnvironmentMetricModifier_Factory(
      Provider2 userDetailsProvider,
      Provider2 environmentHandlerProvider) {
    this.userDetailsProvider = userDetailsProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public MerchantEnvironmentMetricModifier get() {
    // Both dependencies stay unresolved. Both parameters are Lazy, so swapping them still compiles
    // but hands the environment handler over as user details.
    return newInstance(LazyProviders.lazy(userDetailsProvider), LazyProviders.lazy(environmentHandlerProvider));
  }

  // Both arguments are Provider2, so passing them in the wrong order is not caught by the
  // compiler.
  public static MerchantEnvironmentMetricModifier_Factory create(
      Provider2 userDetailsProvider,
      Provider2 environmentHandlerProvider) {
    return new MerchantEnvironmentMetricModifier_Factory(userDetailsProvider, environmentHandlerProvider);
  }

  public static MerchantEnvironmentMetricModifier newInstance(
      Lazy userDetails, Lazy environmentHandler) {
    return new MerchantEnvironmentMetricModifier(userDetails, environmentHandler);
  }
}
