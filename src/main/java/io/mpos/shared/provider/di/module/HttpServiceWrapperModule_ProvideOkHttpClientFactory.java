/*
 * On each get() the four providers are resolved in parameter order and their values handed to
 * HttpServiceWrapperModule.provideOkHttpClient. How the interceptors are attached to the client is
 * decided by the module. The JWT interceptor arrives through its own Provider<Interceptor>,
 * separate from the list binding. The resulting client is the type the HttpServiceWrapper factory
 * consumes.
 */
package io.mpos.shared.provider.di.module;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Profiler;

import java.util.List;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the OkHttpClient, built from an interceptor list, a profiler, a separate JWT
 * authentication interceptor and an assets handler.
 */
public final class HttpServiceWrapperModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final HttpServiceWrapperModule module;

  private final Provider<List<Interceptor>> interceptorsProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * Kept out of the interceptors list and passed as its own argument, so changing the list binding
   * does not drop it.
   */
  private final Provider<Interceptor> jwtAuthenticationInterceptorProvider;

  /**
   * Resolved last in get(), after the list, the profiler and the JWT interceptor.
   */
  private final Provider<AssetsHandler> assetsHandlerProvider;

  public HttpServiceWrapperModule_ProvideOkHttpClientFactory(HttpServiceWrapperModule module,
      Provider<List<Interceptor>> interceptorsProvider, Provider<Profiler> profilerProvider,
      Provider<Interceptor> jwtAuthenticationInterceptorProvider,
      Provider<AssetsHandler> assetsHandlerProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
    this.profilerProvider = profilerProvider;
    this.jwtAuthenticationInterceptorProvider = jwtAuthenticationInterceptorProvider;
    this.assetsHandlerProvider = assetsHandlerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, interceptorsProvider.get(), profilerProvider.get(), jwtAuthenticationInterceptorProvider.get(), assetsHandlerProvider.get());
  }

  /**
   * Argument order here must match the constructor, which stores each provider without resolving
   * it.
   */
  public static HttpServiceWrapperModule_ProvideOkHttpClientFactory create(
      HttpServiceWrapperModule module, Provider<List<Interceptor>> interceptorsProvider,
      Provider<Profiler> profilerProvider,
      Provider<Interceptor> jwtAuthenticationInterceptorProvider,
      Provider<AssetsHandler> assetsHandlerProvider) {
    return new HttpServiceWrapperModule_ProvideOkHttpClientFactory(module, interceptorsProvider, profilerProvider, jwtAuthenticationInterceptorProvider, assetsHandlerProvider);
  }

  public static OkHttpClient provideOkHttpClient(HttpServiceWrapperModule module,
      List<Interceptor> interceptors, Profiler profiler,
      Interceptor jwtAuthenticationInterceptor, AssetsHandler assetsHandler) {
    // A null client from the module throws NullPointerException.
    return Preconditions.checkNotNull(module.provideOkHttpClient(interceptors, profiler, jwtAuthenticationInterceptor, assetsHandler));
  }
}
