/*
 * Builds AccountProcessor instances from a provider mode given per call and a
 * ProviderGatewayFactory taken from an injected Provider. AccountProcessorFactory_Impl forwards
 * its create calls to get.
 */
package io.mpos.shared.processors;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.ProviderGatewayFactory;
import io.mpos.provider.ProviderMode;

/**
 * Builds AccountProcessor instances. The gateway factory comes from a provider, the provider mode
 * is passed in by the caller.
 */
public final class AccountProcessor_Factory {
  private final Provider<ProviderGatewayFactory> payworksAccountProcessorFactoryProvider;

  public AccountProcessor_Factory(Provider<ProviderGatewayFactory> payworksAccountProcessorFactoryProvider) {
    this.payworksAccountProcessorFactoryProvider = payworksAccountProcessorFactoryProvider;
  }

  public AccountProcessor get(ProviderMode providerMode) {
    // The provider is asked again on each call, so whether processors share a gateway factory
    // depends on how that provider is bound.
    return newInstance(providerMode, payworksAccountProcessorFactoryProvider.get());
  }

  public static AccountProcessor_Factory create(
      Provider<ProviderGatewayFactory> payworksAccountProcessorFactoryProvider) {
    return new AccountProcessor_Factory(payworksAccountProcessorFactoryProvider);
  }

  /**
   * Bypasses the provider and takes the gateway factory directly, for callers that already hold
   * one.
   */
  public static AccountProcessor newInstance(ProviderMode providerMode,
      ProviderGatewayFactory payworksAccountProcessorFactory) {
    return new AccountProcessor(providerMode, payworksAccountProcessorFactory);
  }
}
