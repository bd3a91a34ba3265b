package io.mpos.shared.provider.di.module;

import http.HttpClient;

import ProviderHolder.Provider2;

import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Profiler;

import java.util.List;

import okhttp3.Interceptor;

import ProviderFactories.Supplier;
import ProviderFactories.Preconditions;

/**
 * Supplies the HttpClient, built from an interceptor list, a profiler, a separate JWT
 * authentication interceptor and an assets handler.
 */
public final class HttpServiceWrapperModule_ProvideOkHttpClientFactory implements Supplier<HttpClient> {
  private final HttpServiceWrapperModule module;

  private final Provider2<List<Interceptor>> interceptorsProvider;

  private final Provider2<Profiler> profilerProvider;

  /**
   * This single Interceptor is kept apart from the List<Interceptor> above. The two are distinct
   * bindings, and the module receives them as separate arguments.
   */
  private final Provider2<Interceptor> jwtAuthenticationInterceptorProvider;

  private final Provider2<AssetsHandler> assetsHandlerProvider;

  public HttpServiceWrapperModule_ProvideOkHttpClientFactory(HttpServiceWrapperModule module,
      Provider2<List<Interceptor>> interceptorsProvider, Provider2<Profiler> profilerProvider,
      Provider2<Interceptor> jwtAuthenticationInterceptorProvider,
      Provider2<AssetsHandler> assetsHandlerProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
    this.profilerProvider = profilerProvider;
    this.jwtAuthenticationInterceptorProvider = jwtAuthenticationInterceptorProvider;
    this.assetsHandlerProvider = assetsHandlerProvider;
  }

  @Override
  public HttpClient get() {
    // Providers are resolved left to right: interceptor list, profiler, JWT interceptor, assets
    // handler. No client is cached here, so each get() asks the module to build from freshly
    // resolved inputs.
    return provideOkHttpClient(module, interceptorsProvider.get(), profilerProvider.get(), jwtAuthenticationInterceptorProvider.get(), assetsHandlerProvider.get());
  }

  public static HttpServiceWrapperModule_ProvideOkHttpClientFactory create(
      HttpServiceWrapperModule module, Provider2<List<Interceptor>> interceptorsProvider,
      Provider2<Profiler> profilerProvider,
      Provider2<Interceptor> jwtAuthenticationInterceptorProvider,
      Provider2<AssetsHandler> assetsHandlerProvider) {
    return new HttpServiceWrapperModule_ProvideOkHttpClientFactory(module, interceptorsProvider, profilerProvider, jwtAuthenticationInterceptorProvider, assetsHandlerProvider);
  }

  /**
   * Static form. The argument order must match the module method, and the list and the single
   * interceptor are not interchangeable.
   */
  public static HttpClient provideOkHttpClient(HttpServiceWrapperModule module,
      List<Interceptor> interceptors, Profiler profiler,
      Interceptor jwtAuthenticationInterceptor, AssetsHandler assetsHandler) {
    // The module's client passes through Preconditions.checkNotNull.
    return Preconditions.checkNotNull(module.provideOkHttpClient(interceptors, profiler, jwtAuthenticationInterceptor, assetsHandler));
  }
}
