/*
 * Builds ForceVoidTransactionService objects by combining ProviderOptions supplied by the caller
 * with a DeviceInformation and an HttpServiceWrapper taken from injected Providers. The create
 * method returns a factory around the two providers. Each get call then asks both providers for a
 * value and passes everything to newInstance, which calls the constructor directly.
 */
package io.mpos.shared.network.services;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

public final class ForceVoidTransactionService_Factory {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<HttpServiceWrapper> httpServiceWrapperProvider;

  public ForceVoidTransactionService_Factory(Provider<DeviceInformation> deviceInformationProvider,
      Provider<HttpServiceWrapper> httpServiceWrapperProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  public ForceVoidTransactionService get(ProviderOptions providerOptions) {
    // Each call builds a new service and asks both providers again; whether they return shared or
    // new objects depends on how those providers were bound.
    return newInstance(providerOptions, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  public static ForceVoidTransactionService_Factory create(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<HttpServiceWrapper> httpServiceWrapperProvider) {
    return new ForceVoidTransactionService_Factory(deviceInformationProvider, httpServiceWrapperProvider);
  }

  /**
   * Builds the service from values the caller already has, with no providers involved.
   */
  public static ForceVoidTransactionService newInstance(ProviderOptions providerOptions,
      DeviceInformation deviceInformation, HttpServiceWrapper httpServiceWrapper) {
    return new ForceVoidTransactionService(providerOptions, deviceInformation, httpServiceWrapper);
  }
}
