/*
 * Builds MerchantEnvironmentMetricModifier objects through the Supplier interface from a user
 * details Provider2 and an environment handler Provider2. The factory stores both, and each get()
 * passes the same pair to a new modifier, so every modifier from one factory shares them.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import ProviderFactories.Supplier;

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
    // Both Providers are handed on unresolved; the modifier gets them on each read.
    return newInstance(userDetailsProvider, environmentHandlerProvider);
  }

  public static MerchantEnvironmentMetricModifier_Factory create(
      Provider2 userDetailsProvider,
      Provider2 environmentHandlerProvider) {
    return new MerchantEnvironmentMetricModifier_Factory(userDetailsProvider, environmentHandlerProvider);
  }

  // Static, so a caller that already has both Provider2 values can construct a modifier directly
  // without making a factory.
  public static MerchantEnvironmentMetricModifier newInstance(Provider2 userDetails,
      Provider2 environmentHandler) {
    return new MerchantEnvironmentMetricModifier(userDetails, environmentHandler);
  }
}
