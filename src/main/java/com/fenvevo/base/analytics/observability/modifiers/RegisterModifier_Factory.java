/*
 * Supplies RegisterModifier objects; each get() asks configProvider for a value, casts it to
 * ConfigProvider and wraps it in a new modifier.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import com.fenvevo.base.common.config.ConfigProvider;

import ProviderFactories.Supplier;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RegisterModifier_Factory implements Supplier {
  // Despite its name, this field is a Provider2 and not a ConfigProvider; a ConfigProvider only
  // appears after get() resolves and casts its value.
  private final Provider2 configProvider;

  public RegisterModifier_Factory(Provider2 configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public RegisterModifier get() {
    return newInstance((ConfigProvider) configProvider.get());
  }

  public static RegisterModifier_Factory create(Provider2 configProvider) {
    return new RegisterModifier_Factory(configProvider);
  }

  public static RegisterModifier newInstance(ConfigProvider configProvider) {
    return new RegisterModifier(configProvider);
  }
}
