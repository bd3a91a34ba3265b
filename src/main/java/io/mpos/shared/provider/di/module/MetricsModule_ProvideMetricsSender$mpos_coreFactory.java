/*
 * Supplies a MetricsSenderBoundary to the Dagger graph by passing a Feature over MetricsSendState
 * and MetricsCommand to MetricsModule. That Feature has the same type that
 * MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory produces, and a null result is
 * rejected.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.MetricsCommand;
import io.mpos.core.common.obfuscated.MetricsSendState;
import io.mpos.feature.Feature;
import io.mpos.shared.metrics.MetricsSenderBoundary;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MetricsModule_ProvideMetricsSender$mpos_coreFactory implements Factory<MetricsSenderBoundary> {
  private final MetricsModule module;

  private final Provider<Feature<MetricsSendState, MetricsCommand>> featureProvider;

  public MetricsModule_ProvideMetricsSender$mpos_coreFactory(MetricsModule module,
      Provider<Feature<MetricsSendState, MetricsCommand>> featureProvider) {
    this.module = module;
    this.featureProvider = featureProvider;
  }

  @Override
  public MetricsSenderBoundary get() {
    // The feature provider is queried on each get(), and its value is handed to the module.
    return provideMetricsSender$mpos_core(module, featureProvider.get());
  }

  public static MetricsModule_ProvideMetricsSender$mpos_coreFactory create(MetricsModule module,
      Provider<Feature<MetricsSendState, MetricsCommand>> featureProvider) {
    return new MetricsModule_ProvideMetricsSender$mpos_coreFactory(module, featureProvider);
  }

  public static MetricsSenderBoundary provideMetricsSender$mpos_core(MetricsModule instance,
      Feature<MetricsSendState, MetricsCommand> feature) {
    // A null result from the module becomes a NullPointerException rather than a null binding.
    return Preconditions.checkNotNull(instance.provideMetricsSender$mpos_core(feature));
  }
}
