/*
 * Defers the call to HttpServiceWrapperModule.httpServiceWrapper until get() runs, resolving the
 * build type before the HTTP client and rejecting a null result. The OkHttpClient it consumes is
 * the type that the module's OkHttpClient factory produces from interceptors, a profiler and an
 * assets handler. The finished wrapper is in turn an input type of the external logs uploader
 * factory.
 */
package io.mpos.shared.provider.di.module;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.shared.helper.SdkBuildType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the HttpServiceWrapper, built from the SDK build type and an OkHttpClient.
 */
public final class HttpServiceWrapperModule_HttpServiceWrapperFactory implements Factory<HttpServiceWrapper> {
  private final HttpServiceWrapperModule module;

  /**
   * Read before the client on every get(), so a failure here means the client provider is never
   * called.
   */
  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  /**
   * Despite its name, this provider yields the OkHttpClient type, and the module receives it as an
   * OkHttpClient.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HttpServiceWrapperModule_HttpServiceWrapperFactory(HttpServiceWrapperModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public HttpServiceWrapper get() {
    return httpServiceWrapper(module, sdkBuildTypeProvider.get(), okHttpClientProvider.get());
  }

  public static HttpServiceWrapperModule_HttpServiceWrapperFactory create(
      HttpServiceWrapperModule module, Provider<SdkBuildType> sdkBuildTypeProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpServiceWrapperModule_HttpServiceWrapperFactory(module, sdkBuildTypeProvider, okHttpClientProvider);
  }

  public static HttpServiceWrapper httpServiceWrapper(HttpServiceWrapperModule module,
      SdkBuildType sdkBuildType, OkHttpClient httpClient) {
    // The static form takes plain values, so a wrapper can be built without any Provider; a null
    // from the module throws NullPointerException.
    return Preconditions.checkNotNull(module.httpServiceWrapper(sdkBuildType, httpClient));
  }
}
