package com.fenvevo.base.analytics.observability.modifiers;

import javax.inject.Provider;

import com.fenvevo.base.common.util.LocaleUtils;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocaleModifier_Factory implements Factory {
  private final Provider localeUtilsProvider;

  public LocaleModifier_Factory(Provider localeUtilsProvider) {
    this.localeUtilsProvider = localeUtilsProvider;
  }

  @Override
  public LocaleModifier get() {
    // Provider is raw, so the result is cast; a binding of another type fails on get(), not on
    // create().
    return newInstance((LocaleUtils) localeUtilsProvider.get());
  }

  public static LocaleModifier_Factory create(Provider localeUtilsProvider) {
    return new LocaleModifier_Factory(localeUtilsProvider);
  }

  public static LocaleModifier newInstance(LocaleUtils localeUtils) {
    return new LocaleModifier(localeUtils);
  }
}
