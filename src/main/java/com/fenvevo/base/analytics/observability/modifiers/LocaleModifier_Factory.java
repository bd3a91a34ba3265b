package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import com.fenvevo.base.common.util.LocaleUtils;

import ProviderFactories.Supplier;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocaleModifier_Factory implements Supplier {
  private final Provider2 localeUtilsProvider;

  public LocaleModifier_Factory(Provider2 localeUtilsProvider) {
    this.localeUtilsProvider = localeUtilsProvider;
  }

  @Override
  public LocaleModifier get() {
    // Provider2 is raw, so the result is cast; a binding of another type fails on get(), not on
    // create().
    return newInstance((LocaleUtils) localeUtilsProvider.get());
  }

  public static LocaleModifier_Factory create(Provider2 localeUtilsProvider) {
    return new LocaleModifier_Factory(localeUtilsProvider);
  }

  public static LocaleModifier newInstance(LocaleUtils localeUtils) {
    return new LocaleModifier(localeUtils);
  }
}
