package io.mpos.shared.provider;

import http.HttpClient;

import providers.Provider2;

import io.mpos.core.common.obfuscated.FlowFactoryRegistry;
import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.network.jwt.JwtTokenRepository;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.provider.di.component.TransactionComponent;

import java.util.concurrent.Executor;

import v2.Preconditions;
import v2.Supplier;

/**
 * Supplies the DefaultProvider built from seventeen inputs. Several field names differ from the
 * types they yield: workflowFactoryProvider yields a FlowFactoryRegistry, and
 * databaseManagerProvider yields an MposDatabaseProvider.
 */
public final class DefaultProviderModule_Companion_ProvideProviderFactory implements Supplier {
  private final Provider2 mockConfigurationProvider;

  private final Provider2 mockDelayProvider;

  private final Provider2 mockStateProvider;

  private final Provider2 delayConfigProvider;

  private final Provider2 platformToolkitProvider;

  private final Provider2 providerOptionsProvider;

  private final Provider2 profilerProvider;

  private final Provider2 backgroundWorkExecutorProvider;

  private final Provider2 httpServiceWrapperProvider;

  private final Provider2 featureToggleManagerProvider;

  private final Provider2 transactionComponentBuilderProvider;

  private final Provider2 workflowFactoryProvider;

  private final Provider2 metricsSenderBoundaryProvider;

  private final Provider2 voidQueueProvider;

  private final Provider2 databaseManagerProvider;

  private final Provider2 tokenRepositoryProvider;

  private final Provider2 httpClientProvider;

  /**
   * Resolves all seventeen providers on every call, left to right as Java evaluates arguments,
   * before the module is invoked. If one provider throws, the providers after it are never asked.
   * Because every field is an untyped Provider2, a mismatch only shows up here as a
   * ClassCastException.
   */
  @Override
  public DefaultProvider get() {
    return provideProvider((MockConfiguration) mockConfigurationProvider.get(), (MockDelay) mockDelayProvider.get(), (MockState) mockStateProvider.get(), (DelayConfig) delayConfigProvider.get(), (PlatformToolkit) platformToolkitProvider.get(), (ProviderOptions) providerOptionsProvider.get(), (Profiler) profilerProvider.get(), (Executor) backgroundWorkExecutorProvider.get(), (HttpServiceWrapper) httpServiceWrapperProvider.get(), (FeatureToggleManager) featureToggleManagerProvider.get(), (TransactionComponent.Builder) transactionComponentBuilderProvider.get(), (FlowFactoryRegistry) workflowFactoryProvider.get(), (MetricsSenderBoundary) metricsSenderBoundaryProvider.get(), (VoidQueue) voidQueueProvider.get(), (MposDatabaseProvider) databaseManagerProvider.get(), (JwtTokenRepository) tokenRepositoryProvider.get(), (HttpClient) httpClientProvider.get());
  }

  /**
   * Parameter order must match field order, the create() order and the cast order in get(). Since
   * all parameters share the type Provider2, swapping two still compiles and fails only when get()
   * runs.
   */
  public DefaultProviderModule_Companion_ProvideProviderFactory(
      Provider2 mockConfigurationProvider,
      Provider2 mockDelayProvider, Provider2 mockStateProvider,
      Provider2 delayConfigProvider,
      Provider2 platformToolkitProvider,
      Provider2 providerOptionsProvider,
      Provider2 profilerProvider,
      Provider2 backgroundWorkExecutorProvider,
      Provider2 httpServiceWrapperProvider,
      Provider2 featureToggleManagerProvider,
      Provider2 transactionComponentBuilderProvider,
      Provider2 workflowFactoryProvider,
      Provider2 metricsSenderBoundaryProvider,
      Provider2 voidQueueProvider,
      Provider2 databaseManagerProvider,
      Provider2 tokenRepositoryProvider,
      Provider2 httpClientProvider) {
    this.mockConfigurationProvider = mockConfigurationProvider;
    this.mockDelayProvider = mockDelayProvider;
    this.mockStateProvider = mockStateProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.platformToolkitProvider = platformToolkitProvider;
    this.providerOptionsProvider = providerOptionsProvider;
    this.profilerProvider = profilerProvider;
    this.backgroundWorkExecutorProvider = backgroundWorkExecutorProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
    this.featureToggleManagerProvider = featureToggleManagerProvider;
    this.transactionComponentBuilderProvider = transactionComponentBuilderProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.metricsSenderBoundaryProvider = metricsSenderBoundaryProvider;
    this.voidQueueProvider = voidQueueProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.httpClientProvider = httpClientProvider;
  }

  /**
   * Forwards its arguments positionally to the constructor, so it must list them in exactly the
   * same order.
   */
  public static DefaultProviderModule_Companion_ProvideProviderFactory create(
      Provider2 mockConfigurationProvider,
      Provider2 mockDelayProvider, Provider2 mockStateProvider,
      Provider2 delayConfigProvider,
      Provider2 platformToolkitProvider,
      Provider2 providerOptionsProvider,
      Provider2 profilerProvider,
      Provider2 backgroundWorkExecutorProvider,
      Provider2 httpServiceWrapperProvider,
      Provider2 featureToggleManagerProvider,
      Provider2 transactionComponentBuilderProvider,
      Provider2 workflowFactoryProvider,
      Provider2 metricsSenderBoundaryProvider,
      Provider2 voidQueueProvider,
      Provider2 databaseManagerProvider,
      Provider2 tokenRepositoryProvider,
      Provider2 httpClientProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderFactory(mockConfigurationProvider, mockDelayProvider, mockStateProvider, delayConfigProvider, platformToolkitProvider, providerOptionsProvider, profilerProvider, backgroundWorkExecutorProvider, httpServiceWrapperProvider, featureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, metricsSenderBoundaryProvider, voidQueueProvider, databaseManagerProvider, tokenRepositoryProvider, httpClientProvider);
  }

  /**
   * Direct entry point that needs no providers. The module's result passes through checkNotNull.
   * Its parameter order must stay aligned with the argument list passed to the module.
   */
  public static DefaultProvider provideProvider(MockConfiguration mockConfiguration,
      MockDelay mockDelay, MockState mockState,
      DelayConfig delayConfig, PlatformToolkit platformToolkit,
      ProviderOptions providerOptions, Profiler profiler,
      Executor backgroundWorkExecutor,
      HttpServiceWrapper httpServiceWrapper,
      FeatureToggleManager featureToggleManager,
      TransactionComponent.Builder transactionComponentBuilder,
      FlowFactoryRegistry flowFactoryRegistry,
      MetricsSenderBoundary metricsSenderBoundary, VoidQueue voidQueue,
      MposDatabaseProvider databaseProvider,
      JwtTokenRepository tokenRepository, HttpClient httpClient) {
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideProvider(mockConfiguration, mockDelay, mockState, delayConfig, platformToolkit, providerOptions, profiler, backgroundWorkExecutor, httpServiceWrapper, featureToggleManager, transactionComponentBuilder, flowFactoryRegistry, metricsSenderBoundary, voidQueue, databaseProvider, tokenRepository, httpClient));
  }
}
