/*
 * Connects HiltBaseNetworkModule.Companion.provideOkHttpClient to the c_2 interface. The
 * constructor, or create(), stores three a_2 providers. Each get() reads BypassSSLHelper,
 * OtelOkhttpFactory and ConfigProvider from them and passes the values, in that order, to the
 * static provideOkHttpClient, whose result is returned through e_2.e.
 */
package com.fenvevo.base.network.di;

import A4.y_2;

import E2.a_2;

import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.network.helper.BypassSSLHelper;

import v2.c_2;
import v2.e_2;

public final class HiltBaseNetworkModule_Companion_ProvideOkHttpClientFactory implements c_2<y_2> {
  private final a_2<BypassSSLHelper> bypassSSLHelperProvider;

  private final a_2<OtelOkhttpFactory> otelOkhttpFactoryProvider;

  private final a_2<ConfigProvider> configProvider;

  @Override
  public y_2 get() {
    // Nothing is cached in this class. All three providers are queried, left to right, on every
    // get(), and the companion method runs again each time.
    return provideOkHttpClient(bypassSSLHelperProvider.get(), otelOkhttpFactoryProvider.get(), configProvider.get());
  }

  public HiltBaseNetworkModule_Companion_ProvideOkHttpClientFactory(a_2<BypassSSLHelper> bypassSSLHelperProvider,
      a_2<OtelOkhttpFactory> otelOkhttpFactoryProvider, a_2<ConfigProvider> configProvider) {
    this.bypassSSLHelperProvider = bypassSSLHelperProvider;
    this.otelOkhttpFactoryProvider = otelOkhttpFactoryProvider;
    this.configProvider = configProvider;
  }

  public static HiltBaseNetworkModule_Companion_ProvideOkHttpClientFactory create(
      a_2<BypassSSLHelper> bypassSSLHelperProvider, a_2<OtelOkhttpFactory> otelOkhttpFactoryProvider,
      a_2<ConfigProvider> configProvider) {
    // Keeps the providers as given; none is read until get() is called.
    return new HiltBaseNetworkModule_Companion_ProvideOkHttpClientFactory(bypassSSLHelperProvider, otelOkhttpFactoryProvider, configProvider);
  }

  public static y_2 provideOkHttpClient(BypassSSLHelper bypassSSLHelper,
      OtelOkhttpFactory otelOkhttpFactory, ConfigProvider configProvider) {
    return e_2.e(HiltBaseNetworkModule.Companion.provideOkHttpClient(bypassSSLHelper, otelOkhttpFactory, configProvider));
  }
}
