/*
 * Supplies MerchantEnvironmentModifier objects: the factory captures a user details Provider2 and
 * an environment handler Provider2 once, and each get() builds a new modifier around them without
 * calling either.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import ProviderFactories.Supplier;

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
    // Both Providers are handed on unresolved; the modifier gets them on each read.
    return newInstance(userDetailsProvider, environmentHandlerProvider);
  }

  // Makes a new factory on every call, so two create() calls with the same Provider2 values give
  // distinct factories whose modifiers still share those values.
  public static MerchantEnvironmentModifier_Factory create(
      Provider2 userDetailsProvider,
      Provider2 environmentHandlerProvider) {
    return new MerchantEnvironmentModifier_Factory(userDetailsProvider, environmentHandlerProvider);
  }

  public static MerchantEnvironmentModifier newInstance(Provider2 userDetails,
      Provider2 environmentHandler) {
    return new MerchantEnvironmentModifier(userDetails, environmentHandler);
  }
}
