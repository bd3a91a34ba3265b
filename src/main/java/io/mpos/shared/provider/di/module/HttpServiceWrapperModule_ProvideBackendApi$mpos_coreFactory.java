package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.core.common.obfuscated.PayworksBackendApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the SdkBackendApi, adapted from a PayworksBackendApi by the module.
 */
public final class HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory implements Factory<SdkBackendApi> {
  private final HttpServiceWrapperModule module;

  private final Provider<PayworksBackendApi> payworksBackendApiProvider;

  public HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory(
      HttpServiceWrapperModule module,
      Provider<PayworksBackendApi> payworksBackendApiProvider) {
    this.module = module;
    this.payworksBackendApiProvider = payworksBackendApiProvider;
  }

  @Override
  public SdkBackendApi get() {
    // The client is fetched on every get(), so each call may wrap a different PayworksBackendApi
    // instance.
    return provideBackendApi$mpos_core(module, payworksBackendApiProvider.get());
  }

  /**
   * The parameter name here differs from the field it fills, but both refer to the same
   * PayworksBackendApi provider.
   */
  public static HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory create(
      HttpServiceWrapperModule module,
      Provider<PayworksBackendApi> backendApiClientProvider) {
    return new HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory(module, backendApiClientProvider);
  }

  /**
   * Static form for callers that already have a PayworksBackendApi.
   */
  public static SdkBackendApi provideBackendApi$mpos_core(HttpServiceWrapperModule module,
      PayworksBackendApi backendApiClient) {
    return Preconditions.checkNotNull(module.provideBackendApi$mpos_core(backendApiClient));
  }
}
