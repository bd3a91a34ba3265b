/*
 * Supplies a MainScopeProvider from EventDispatcherModule.provideCoroutineScopes; it takes no
 * other dependencies and holds no state besides the module reference.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.platform.MainScopeProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventDispatcherModule_ProvideCoroutineScopesFactory implements Factory<MainScopeProvider> {
  private final EventDispatcherModule module;

  public EventDispatcherModule_ProvideCoroutineScopesFactory(EventDispatcherModule module) {
    this.module = module;
  }

  @Override
  public MainScopeProvider get() {
    return provideCoroutineScopes(module);
  }

  public static EventDispatcherModule_ProvideCoroutineScopesFactory create(
      EventDispatcherModule module) {
    return new EventDispatcherModule_ProvideCoroutineScopesFactory(module);
  }

  public static MainScopeProvider provideCoroutineScopes(EventDispatcherModule module) {
    // No instance is kept between calls, so every get() reaches the module again; a null return
    // throws NullPointerException.
    return Preconditions.checkNotNull(module.provideCoroutineScopes());
  }
}
