/*
 * Supplies the List of OkHttp Interceptors from HttpServiceWrapperModule.interceptors; it is the
 * list type the OkHttpClient factory takes as its first input.
 */
package io.mpos.shared.provider.di.module;

import java.util.List;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HttpServiceWrapperModule_InterceptorsFactory implements Factory<List<Interceptor>> {
  private final HttpServiceWrapperModule module;

  public HttpServiceWrapperModule_InterceptorsFactory(HttpServiceWrapperModule module) {
    this.module = module;
  }

  @Override
  public List<Interceptor> get() {
    return interceptors(module);
  }

  public static HttpServiceWrapperModule_InterceptorsFactory create(
      HttpServiceWrapperModule module) {
    return new HttpServiceWrapperModule_InterceptorsFactory(module);
  }

  public static List<Interceptor> interceptors(HttpServiceWrapperModule module) {
    // An empty list passes this check; only a null list throws NullPointerException.
    return Preconditions.checkNotNull(module.interceptors());
  }
}
