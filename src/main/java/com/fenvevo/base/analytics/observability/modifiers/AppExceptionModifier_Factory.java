/*
 * Builds AppExceptionModifier objects for Dagger; the modifier takes no arguments, so every
 * create() returns the same shared factory and each get() constructs a new modifier.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppExceptionModifier_Factory implements Factory {
  @Override
  public AppExceptionModifier get() {
    return newInstance();
  }

  public static AppExceptionModifier_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppExceptionModifier newInstance() {
    return new AppExceptionModifier();
  }

  // Initialised by the JVM on first access, which makes the shared factory lazy.
  public static final class InstanceHolder {
    private static final AppExceptionModifier_Factory INSTANCE = new AppExceptionModifier_Factory();

    private InstanceHolder() {}
  }
}
