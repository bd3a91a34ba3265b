/*
 * Supplies a SchedulerGateway from MetricsModule with no other dependencies, throwing
 * NullPointerException if the module yields null.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.core.common.obfuscated.SchedulerGateway;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MetricsModule_ProvideSchedulerGateway$mpos_coreFactory implements Factory<SchedulerGateway> {
  private final MetricsModule module;

  public MetricsModule_ProvideSchedulerGateway$mpos_coreFactory(MetricsModule module) {
    this.module = module;
  }

  @Override
  public SchedulerGateway get() {
    // No inputs are needed, so get() only forwards the held module to the static provide method.
    return provideSchedulerGateway$mpos_core(module);
  }

  public static MetricsModule_ProvideSchedulerGateway$mpos_coreFactory create(MetricsModule module) {
    return new MetricsModule_ProvideSchedulerGateway$mpos_coreFactory(module);
  }

  public static SchedulerGateway provideSchedulerGateway$mpos_core(MetricsModule instance) {
    // The module is asked again on every call.
    return Preconditions.checkNotNull(instance.provideSchedulerGateway$mpos_core());
  }
}
