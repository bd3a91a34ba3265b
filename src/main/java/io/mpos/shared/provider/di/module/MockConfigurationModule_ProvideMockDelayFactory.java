/*
 * Builds a MockDelay by handing Breakpoints and a DelayConfig to MockConfigurationModule. Both
 * inputs have the types supplied by the breakpoints and delay-config factories, and the resulting
 * MockDelay is in turn one of the PlatformToolkit inputs.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.mock.Breakpoints;
import io.mpos.mock.MockDelay;
import io.mpos.shared.config.DelayConfig;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MockConfigurationModule_ProvideMockDelayFactory implements Factory<MockDelay> {
  private final MockConfigurationModule module;

  private final Provider<Breakpoints> breakpointsProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  public MockConfigurationModule_ProvideMockDelayFactory(MockConfigurationModule module,
      Provider<Breakpoints> breakpointsProvider, Provider<DelayConfig> delayConfigProvider) {
    this.module = module;
    this.breakpointsProvider = breakpointsProvider;
    this.delayConfigProvider = delayConfigProvider;
  }

  @Override
  public MockDelay get() {
    // Breakpoints are fetched before the delay config on every call, and neither is stored.
    return provideMockDelay(module, breakpointsProvider.get(), delayConfigProvider.get());
  }

  public static MockConfigurationModule_ProvideMockDelayFactory create(MockConfigurationModule module,
      Provider<Breakpoints> breakpointsProvider, Provider<DelayConfig> delayConfigProvider) {
    return new MockConfigurationModule_ProvideMockDelayFactory(module, breakpointsProvider, delayConfigProvider);
  }

  public static MockDelay provideMockDelay(MockConfigurationModule instance,
      Breakpoints breakpoints, DelayConfig delayConfig) {
    // The static method can also be called with ready instances; a null MockDelay from the module
    // raises NullPointerException.
    return Preconditions.checkNotNull(instance.provideMockDelay(breakpoints, delayConfig));
  }
}
