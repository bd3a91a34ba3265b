/*
 * Supplies a DelayConfig from MockConfigurationModule without dependencies; the same type is an
 * input to the MockDelay and PlatformToolkit factories.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.shared.config.DelayConfig;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MockConfigurationModule_ProvideDelayConfigFactory implements Factory<DelayConfig> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideDelayConfigFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public DelayConfig get() {
    // Forwards to the static method so both entry points share one null check.
    return provideDelayConfig(module);
  }

  public static MockConfigurationModule_ProvideDelayConfigFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideDelayConfigFactory(module);
  }

  public static DelayConfig provideDelayConfig(MockConfigurationModule instance) {
    // A null DelayConfig from the module raises NullPointerException.
    return Preconditions.checkNotNull(instance.provideDelayConfig());
  }
}
