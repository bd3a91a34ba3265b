/*
 * Connects HiltBaseRetrofitModule.Companion.provideBaseRetrofit to the c_2 interface, yielding an
 * i_2. It holds providers for a y_2 and an EnvironmentHandler, reads both on each get(), and
 * passes them to the static provideBaseRetrofit. That method routes the companion's result through
 * e_2.e.
 */
package com.fenvevo.base.network.di;

import A4.y_2;

import E2.a_2;

import W4.i_2;

import com.fenvevo.base.common.environment.EnvironmentHandler;

import v2.c_2;
import v2.e_2;

public final class HiltBaseRetrofitModule_Companion_ProvideBaseRetrofitFactory implements c_2<i_2> {
  private final a_2<y_2> okHttpClientProvider;

  private final a_2<EnvironmentHandler> environmentHandlerProvider;

  @Override
  public i_2 get() {
    // The y_2 provider is read first and the EnvironmentHandler second, since Java evaluates
    // arguments left to right. Neither value is kept after the call.
    return provideBaseRetrofit(okHttpClientProvider.get(), environmentHandlerProvider.get());
  }

  public HiltBaseRetrofitModule_Companion_ProvideBaseRetrofitFactory(
      a_2<y_2> okHttpClientProvider,
      a_2<EnvironmentHandler> environmentHandlerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  public static HiltBaseRetrofitModule_Companion_ProvideBaseRetrofitFactory create(
      a_2<y_2> okHttpClientProvider, a_2<EnvironmentHandler> environmentHandlerProvider) {
    return new HiltBaseRetrofitModule_Companion_ProvideBaseRetrofitFactory(okHttpClientProvider, environmentHandlerProvider);
  }

  public static i_2 provideBaseRetrofit(y_2 okHttpClient,
      EnvironmentHandler environmentHandler) {
    return e_2.e(HiltBaseRetrofitModule.Companion.provideBaseRetrofit(okHttpClient, environmentHandler));
  }
}
