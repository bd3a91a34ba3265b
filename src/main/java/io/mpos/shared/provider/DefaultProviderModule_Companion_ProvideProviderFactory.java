/*
 * Assembles the DefaultProvider from seventeen dependencies, each held as a Provider so that
 * nothing is resolved until get() runs. get() resolves them all, casts each, and passes them to
 * the static provideProvider. That method forwards them to the module's companion and null-checks
 * the result. Several other factories in this package cast their input to DefaultProvider, the
 * type this one produces.
 */
package io.mpos.shared.provider;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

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

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideProviderFactory implements Factory {
  /**
   * Each field's name, not its declared type, tells which dependency it must yield; the cast in
   * get() is the only type check.
   */
  private final Provider mockConfigurationProvider;

  private final Provider mockDelayProvider;

  private final Provider mockStateProvider;

  private final Provider delayConfigProvider;

  private final Provider platformToolkitProvider;

  private final Provider providerOptionsProvider;

  private final Provider profilerProvider;

  /**
   * Must yield a java.util.concurrent.Executor.
   */
  private final Provider backgroundWorkExecutorProvider;

  private final Provider httpServiceWrapperProvider;

  private final Provider featureToggleManagerProvider;

  /**
   * Yields a TransactionComponent.Builder, so the module receives a builder rather than a built
   * component.
   */
  private final Provider transactionComponentBuilderProvider;

  /**
   * The field and constructor call this value the workflow factory, while provideProvider names
   * the same value flowFactoryRegistry. Its cast type is FlowFactoryRegistry.
   */
  private final Provider workflowFactoryProvider;

  private final Provider metricsSenderBoundaryProvider;

  private final Provider voidQueueProvider;

  /**
   * Named for a database manager but cast to MposDatabaseProvider, the type
   * MposDatabaseProvider_Factory in this package builds.
   */
  private final Provider databaseManagerProvider;

  private final Provider tokenRepositoryProvider;

  private final Provider httpClientProvider;

  /**
   * Resolves all seventeen providers on every call, left to right as Java evaluates arguments,
   * before the module is invoked. If one provider throws, the providers after it are never asked.
   * Because every field is an untyped Provider, a mismatch only shows up here as a
   * ClassCastException.
   */
  @Override
  public DefaultProvider get() {
    return provideProvider((MockConfiguration) mockConfigurationProvider.get(), (MockDelay) mockDelayProvider.get(), (MockState) mockStateProvider.get(), (DelayConfig) delayConfigProvider.get(), (PlatformToolkit) platformToolkitProvider.get(), (ProviderOptions) providerOptionsProvider.get(), (Profiler) profilerProvider.get(), (Executor) backgroundWorkExecutorProvider.get(), (HttpServiceWrapper) httpServiceWrapperProvider.get(), (FeatureToggleManager) featureToggleManagerProvider.get(), (TransactionComponent.Builder) transactionComponentBuilderProvider.get(), (FlowFactoryRegistry) workflowFactoryProvider.get(), (MetricsSenderBoundary) metricsSenderBoundaryProvider.get(), (VoidQueue) voidQueueProvider.get(), (MposDatabaseProvider) databaseManagerProvider.get(), (JwtTokenRepository) tokenRepositoryProvider.get(), (OkHttpClient) httpClientProvider.get());
  }

  /**
   * Parameter order must match field order, the create() order and the cast order in get(). Since
   * all parameters share the type Provider, swapping two still compiles and fails only when get()
   * runs.
   */
  public DefaultProviderModule_Companion_ProvideProviderFactory(
      Provider mockConfigurationProvider,
      Provider mockDelayProvider, Provider mockStateProvider,
      Provider delayConfigProvider,
      Provider platformToolkitProvider,
      Provider providerOptionsProvider,
      Provider profilerProvider,
      Provider backgroundWorkExecutorProvider,
      Provider httpServiceWrapperProvider,
      Provider featureToggleManagerProvider,
      Provider transactionComponentBuilderProvider,
      Provider workflowFactoryProvider,
      Provider metricsSenderBoundaryProvider,
      Provider voidQueueProvider,
      Provider databaseManagerProvider,
      Provider tokenRepositoryProvider,
      Provider httpClientProvider) {
    // The constructor only assigns fields and calls no provider, so building this factory resolves
    // nothing. A null provider is stored as is and only fails, with NullPointerException, when
    // get() calls it.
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
   * Only forwards to the constructor, in the same argument order, and performs no checks of its
   * own.
   */
  public static DefaultProviderModule_Companion_ProvideProviderFactory create(
      Provider mockConfigurationProvider,
      Provider mockDelayProvider, Provider mockStateProvider,
      Provider delayConfigProvider,
      Provider platformToolkitProvider,
      Provider providerOptionsProvider,
      Provider profilerProvider,
      Provider backgroundWorkExecutorProvider,
      Provider httpServiceWrapperProvider,
      Provider featureToggleManagerProvider,
      Provider transactionComponentBuilderProvider,
      Provider workflowFactoryProvider,
      Provider metricsSenderBoundaryProvider,
      Provider voidQueueProvider,
      Provider databaseManagerProvider,
      Provider tokenRepositoryProvider,
      Provider httpClientProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderFactory(mockConfigurationProvider, mockDelayProvider, mockStateProvider, delayConfigProvider, platformToolkitProvider, providerOptionsProvider, profilerProvider, backgroundWorkExecutorProvider, httpServiceWrapperProvider, featureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, metricsSenderBoundaryProvider, voidQueueProvider, databaseManagerProvider, tokenRepositoryProvider, httpClientProvider);
  }

  /**
   * Being static, this can be called with ready values and no Provider objects at all. The values
   * go to the companion in the order received.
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
      JwtTokenRepository tokenRepository, OkHttpClient httpClient) {
    // Null arguments are handed to the companion without a check here, so handling them is up to
    // the companion. A null result, however, throws NullPointerException before anything is
    // returned.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideProvider(mockConfiguration, mockDelay, mockState, delayConfig, platformToolkit, providerOptions, profiler, backgroundWorkExecutor, httpServiceWrapper, featureToggleManager, transactionComponentBuilder, flowFactoryRegistry, metricsSenderBoundary, voidQueue, databaseProvider, tokenRepository, httpClient));
  }
}
