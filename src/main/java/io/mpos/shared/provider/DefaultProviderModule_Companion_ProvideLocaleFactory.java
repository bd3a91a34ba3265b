/*
 * Supplies a Locale to Dagger by asking the module's companion on every get(), with no inputs and
 * no caching of the result.
 */
package io.mpos.shared.provider;

import java.util.Locale;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideLocaleFactory implements Factory {
  @Override
  public Locale get() {
    return provideLocale();
  }

  public static DefaultProviderModule_Companion_ProvideLocaleFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Locale provideLocale() {
    // A null from the companion throws NullPointerException here, so a consumer never receives a
    // null Locale.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideLocale());
  }

  /**
   * The JVM initialises this holder, and so creates INSTANCE, only on the first getInstance()
   * call, and does so once.
   */
  static private final class InstanceHolder {
    private static final DefaultProviderModule_Companion_ProvideLocaleFactory INSTANCE = new DefaultProviderModule_Companion_ProvideLocaleFactory();

    static DefaultProviderModule_Companion_ProvideLocaleFactory getInstance() {
      return INSTANCE;
    }
  }
}
