/*
 * Supplies Breakpoints from MockConfigurationModule, taking no dependencies and refusing a null
 * result.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.mock.Breakpoints;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MockConfigurationModule_ProvideBreakPointsFactory implements Factory<Breakpoints> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideBreakPointsFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public Breakpoints get() {
    // Each call reaches the module again; whether the same Breakpoints comes back depends on the
    // module.
    return provideBreakPoints(module);
  }

  public static MockConfigurationModule_ProvideBreakPointsFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideBreakPointsFactory(module);
  }

  public static Breakpoints provideBreakPoints(MockConfigurationModule instance) {
    // checkNotNull throws NullPointerException if the module returns null.
    return Preconditions.checkNotNull(instance.provideBreakPoints());
  }
}
