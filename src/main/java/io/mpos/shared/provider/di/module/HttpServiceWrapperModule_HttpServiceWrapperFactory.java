package io.mpos.shared.provider.di.module;

import http.HttpClient;

import ProviderHolder.Provider2;

import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.shared.helper.SdkBuildType;

import ProviderFactories.Supplier;
import ProviderFactories.Preconditions;

/**
 * Supplies the HttpServiceWrapper, built from the SDK build type and an HttpClient.
 */
public final class HttpServiceWrapperModule_HttpServiceWrapperFactory implements Supplier<HttpServiceWrapper> {
  private final HttpServiceWrapperModule module;

  private final Provider2<SdkBuildType> sdkBuildTypeProvider;

  /**
   * Despite its name, this provider yields the HttpClient type, and the module receives it as an
   * HttpClient.
   */
  private final Provider2<HttpClient> okHttpClientProvider;

  public HttpServiceWrapperModule_HttpServiceWrapperFactory(HttpServiceWrapperModule module,
      Provider2<SdkBuildType> sdkBuildTypeProvider,
      Provider2<HttpClient> okHttpClientProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public HttpServiceWrapper get() {
    // The build type is resolved before the client. Both are fetched fresh on each call, so a new
    // wrapper may pair with a different client instance.
    return httpServiceWrapper(module, sdkBuildTypeProvider.get(), okHttpClientProvider.get());
  }

  public static HttpServiceWrapperModule_HttpServiceWrapperFactory create(
      HttpServiceWrapperModule module, Provider2<SdkBuildType> sdkBuildTypeProvider,
      Provider2<HttpClient> okHttpClientProvider) {
    return new HttpServiceWrapperModule_HttpServiceWrapperFactory(module, sdkBuildTypeProvider, okHttpClientProvider);
  }

  /**
   * Static form. The argument order follows the module method: build type first, then client.
   */
  public static HttpServiceWrapper httpServiceWrapper(HttpServiceWrapperModule module,
      SdkBuildType sdkBuildType, HttpClient httpClient) {
    return Preconditions.checkNotNull(module.httpServiceWrapper(sdkBuildType, httpClient));
  }
}
