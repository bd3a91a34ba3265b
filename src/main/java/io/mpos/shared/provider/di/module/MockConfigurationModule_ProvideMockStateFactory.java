/*
 * Supplies a MockState from MockConfigurationModule, needing no other bindings and rejecting a
 * null result.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.mock.MockState;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MockConfigurationModule_ProvideMockStateFactory implements Factory<MockState> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideMockStateFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public MockState get() {
    // Delegates to the static method, which calls the module each time get() runs.
    return provideMockState(module);
  }

  public static MockConfigurationModule_ProvideMockStateFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideMockStateFactory(module);
  }

  public static MockState provideMockState(MockConfigurationModule instance) {
    // checkNotNull throws NullPointerException on a null MockState.
    return Preconditions.checkNotNull(instance.provideMockState());
  }
}
