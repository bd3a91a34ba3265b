/*
 * Builds AppAuthRequestConfigProvider objects from six injected sources. The constructor or
 * create() stores one source per dependency. Each get() pulls a value from every source, casts it
 * to the matching constructor parameter type, and passes the values in order to newInstance(),
 * which calls the AppAuthRequestConfigProvider constructor directly. newInstance() can also be
 * called on its own when all six values are already at hand, bypassing the stored sources.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin;

import E2.a_2;

import android.content.Context;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.network.UriWrapper;
import com.fenvevo.base.common.util.LocaleUtils;

import v2.c_2;

public final class AppAuthRequestConfigProvider_Factory implements c_2 {
  /**
   * One source per constructor argument of AppAuthRequestConfigProvider, each queried anew on
   * every get() call rather than cached.
   */
  private final a_2 contextProvider;

  private final a_2 deviceInformationProvider;

  private final a_2 configProvider;

  private final a_2 localeUtilsProvider;

  private final a_2 mfaPreferenceStorageProvider;

  private final a_2 uriWrapperProvider;

  public AppAuthRequestConfigProvider_Factory(a_2 contextProvider,
      a_2 deviceInformationProvider, a_2 configProvider,
      a_2 localeUtilsProvider,
      a_2 mfaPreferenceStorageProvider,
      a_2 uriWrapperProvider) {
    this.contextProvider = contextProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.configProvider = configProvider;
    this.localeUtilsProvider = localeUtilsProvider;
    this.mfaPreferenceStorageProvider = mfaPreferenceStorageProvider;
    this.uriWrapperProvider = uriWrapperProvider;
  }

  @Override
  public AppAuthRequestConfigProvider get() {
    // Casts happen in argument order; a source yielding a value of another type throws
    // ClassCastException here, before the provider is constructed.
    return newInstance((Context) contextProvider.get(), (DeviceInformation) deviceInformationProvider.get(), (ConfigProvider) configProvider.get(), (LocaleUtils) localeUtilsProvider.get(), (ReaderMfaPreferenceStorage) mfaPreferenceStorageProvider.get(), (UriWrapper) uriWrapperProvider.get());
  }

  public static AppAuthRequestConfigProvider_Factory create(a_2 contextProvider,
      a_2 deviceInformationProvider, a_2 configProvider,
      a_2 localeUtilsProvider,
      a_2 mfaPreferenceStorageProvider,
      a_2 uriWrapperProvider) {
    // Returns a new factory on each call, unlike the singleton stub factories.
    return new AppAuthRequestConfigProvider_Factory(contextProvider, deviceInformationProvider, configProvider, localeUtilsProvider, mfaPreferenceStorageProvider, uriWrapperProvider);
  }

  public static AppAuthRequestConfigProvider newInstance(Context context,
      DeviceInformation deviceInformation, ConfigProvider configProvider,
      LocaleUtils localeUtils, ReaderMfaPreferenceStorage mfaPreferenceStorage,
      UriWrapper uriWrapper) {
    return new AppAuthRequestConfigProvider(context, deviceInformation, configProvider, localeUtils, mfaPreferenceStorage, uriWrapper);
  }
}
