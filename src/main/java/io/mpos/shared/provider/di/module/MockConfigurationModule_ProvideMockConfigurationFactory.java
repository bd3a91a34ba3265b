/*
 * Supplies a MockConfiguration from MockConfigurationModule; that type is one of the inputs
 * PlatformToolkitModule_PlatformToolkitFactory asks for.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.mock.MockConfiguration;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MockConfigurationModule_ProvideMockConfigurationFactory implements Factory<MockConfiguration> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideMockConfigurationFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public MockConfiguration get() {
    // No providers are held, so nothing is resolved before delegating; the module is called on
    // each get().
    return provideMockConfiguration(module);
  }

  public static MockConfigurationModule_ProvideMockConfigurationFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideMockConfigurationFactory(module);
  }

  public static MockConfiguration provideMockConfiguration(MockConfigurationModule instance) {
    // NullPointerException is thrown instead of passing a null configuration on.
    return Preconditions.checkNotNull(instance.provideMockConfiguration());
  }
}
