/*
 * Produces the Feature over MetricsSendState and MetricsCommand that MetricsModule builds from a
 * SchedulerGateway and a MetricsBackendGateway. Those two inputs have the types made by the
 * scheduler-gateway and backend-gateway factories in this package. The output type is the input of
 * the metrics-sender factory, so these factories can feed one another.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.MetricsBackendGateway;
import io.mpos.core.common.obfuscated.MetricsCommand;
import io.mpos.core.common.obfuscated.MetricsSendState;
import io.mpos.core.common.obfuscated.SchedulerGateway;
import io.mpos.feature.Feature;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory implements Factory<Feature<MetricsSendState, MetricsCommand>> {
  private final MetricsModule module;

  private final Provider<SchedulerGateway> schedulerGatewayProvider;

  private final Provider<MetricsBackendGateway> backendGatewayProvider;

  public MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory(MetricsModule module,
      Provider<SchedulerGateway> schedulerGatewayProvider,
      Provider<MetricsBackendGateway> backendGatewayProvider) {
    this.module = module;
    this.schedulerGatewayProvider = schedulerGatewayProvider;
    this.backendGatewayProvider = backendGatewayProvider;
  }

  @Override
  public Feature<MetricsSendState, MetricsCommand> get() {
    // The scheduler gateway is resolved before the backend gateway. Both are fetched on every call
    // and passed to the module method by position.
    return provideMetricsSenderFeature$mpos_core(module, schedulerGatewayProvider.get(), backendGatewayProvider.get());
  }

  public static MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory create(
      MetricsModule module, Provider<SchedulerGateway> schedulerGatewayProvider,
      Provider<MetricsBackendGateway> backendGatewayProvider) {
    return new MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory(module, schedulerGatewayProvider, backendGatewayProvider);
  }

  public static Feature<MetricsSendState, MetricsCommand> provideMetricsSenderFeature$mpos_core(
      MetricsModule instance, SchedulerGateway schedulerGateway,
      MetricsBackendGateway backendGateway) {
    // The static form lets callers build the feature from ready instances without providers. It
    // still throws NullPointerException on a null result.
    return Preconditions.checkNotNull(instance.provideMetricsSenderFeature$mpos_core(schedulerGateway, backendGateway));
  }
}
