/*
 * Builds BypassSSLHelper objects, the helper that SSLOkHttpClientFactory asks whether to take its
 * early return. The factory stores providers for ConfigProvider and FeatureUtils. On each get() it
 * reads both and hands them to newInstance(), which calls the two-argument constructor.
 */
package com.fenvevo.base.network.helper;

import E2.a_2;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;

import v2.c_2;

public final class BypassSSLHelper_Factory implements c_2<BypassSSLHelper> {
  private final a_2<ConfigProvider> configProvider;

  private final a_2<FeatureUtils> featureUtilsProvider;

  @Override
  public BypassSSLHelper get() {
    return newInstance(configProvider.get(), featureUtilsProvider.get());
  }

  public BypassSSLHelper_Factory(a_2<ConfigProvider> configProvider,
      a_2<FeatureUtils> featureUtilsProvider) {
    this.configProvider = configProvider;
    this.featureUtilsProvider = featureUtilsProvider;
  }

  public static BypassSSLHelper_Factory create(a_2<ConfigProvider> configProvider,
      a_2<FeatureUtils> featureUtilsProvider) {
    // Equivalent to the public constructor; no provider is read here.
    return new BypassSSLHelper_Factory(configProvider, featureUtilsProvider);
  }

  public static BypassSSLHelper newInstance(ConfigProvider configProvider,
      FeatureUtils featureUtils) {
    return new BypassSSLHelper(configProvider, featureUtils);
  }
}
