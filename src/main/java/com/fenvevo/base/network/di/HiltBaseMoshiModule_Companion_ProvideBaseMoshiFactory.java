/*
 * Exposes the Moshi built by HiltBaseMoshiModule.Companion as a Dagger Factory with no inputs.
 * Every get() reruns the companion method through provideBaseMoshi(), and
 * Preconditions.checkNotNullFromProvides makes a null result throw instead of being injected.
 * create() returns the one shared factory from InstanceHolder.
 */
package com.fenvevo.base.network.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideBaseMoshi();
  }

  public static HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Moshi provideBaseMoshi() {
    return Preconditions.checkNotNullFromProvides(HiltBaseMoshiModule.Companion.provideBaseMoshi());
  }

  public static final class InstanceHolder {
    private static final HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory INSTANCE = new HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory();

    private InstanceHolder() {}

    static HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory getInstance() {
      return INSTANCE;
    }
  }
}
