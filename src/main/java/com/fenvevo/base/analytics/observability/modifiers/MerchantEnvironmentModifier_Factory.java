package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import ProviderFactories.LazyProviders;
import ProviderFactories.Supplier;

import LazyValues.Lazy;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MerchantEnvironmentModifier_Factory implements Supplier {
  private final Provider2 userDetailsProvider;

  private final Provider2 environmentHandlerProvider;

  public MerchantEnvironmentModifier_Factory(
      Provider2 userDetailsProvider,
      Provider2 environmentHandlerProvider) {
    this.userDetailsProvider = userDetailsProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public MerchantEnvironmentModifier get() {
    // Neither dependency is resolved here. Both parameters are Lazy, so swapping their order
    // compiles silently and mixes up user details and environment handler.
    return newInstance(LazyProviders.lazy(userDetailsProvider), LazyProviders.lazy(environmentHandlerProvider));
  }

  // Both arguments share the type Provider2; argument order is not checked by the compiler.
  public static MerchantEnvironmentModifier_Factory create(
      Provider2 userDetailsProvider,
      Provider2 environmentHandlerProvider) {
    return new MerchantEnvironmentModifier_Factory(userDetailsProvider, environmentHandlerProvider);
  }

  public static MerchantEnvironmentModifier newInstance(Lazy userDetails,
      Lazy environmentHandler) {
    return new MerchantEnvironmentModifier(userDetails, environmentHandler);
  }
}
