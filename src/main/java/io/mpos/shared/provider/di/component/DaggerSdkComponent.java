/*
 * Builds and holds the SDK's object graph: a root component made once through Builder, and nested
 * default-provider, transaction, periodical-update-runner and payment-feature components, each
 * made from a builder that its parent hands out. Each component's initialize method creates its
 * providers in dependency order, and the ones wrapped in DoubleCheck cache a single instance per
 * component instance. Two dependency loops, one around the HTTP service wrapper and one around the
 * default provider, are closed with DelegateFactory placeholders that are filled before initialize
 * returns. Nested components keep a reference to their parent and read its provider fields
 * directly, so they share the parent's cached objects.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.AccessoryFlowFactoryImpl;
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.core.common.obfuscated.AuthenticationFlowBuilder;
import io.mpos.core.common.obfuscated.AuthenticationFlowFactoryImpl;
import io.mpos.core.common.obfuscated.ChargeRefundWorkflowProvider;
import io.mpos.core.common.obfuscated.DeviceServiceProvider;
import io.mpos.core.common.obfuscated.FlowFactoryRegistryProvider;
import io.mpos.core.common.obfuscated.FragmentFactoryProvider;
import io.mpos.core.common.obfuscated.GiftCardWorkflowFactory;
import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflowDependencies;
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.OfflineProcessorProvider;
import io.mpos.core.common.obfuscated.OfflineSetupManagerProvider;
import io.mpos.core.common.obfuscated.PaymentChargeRefundProvider;
import io.mpos.core.common.obfuscated.PaymentFlowFactoryImpl;
import io.mpos.core.common.obfuscated.PaymentFlowProvider;
import io.mpos.core.common.obfuscated.PaymentOfflineIccChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentQuickChipIccRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentSchemeResolverProvider;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerCommonFactory;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperFactory;
import io.mpos.core.common.obfuscated.PaymentUsMagstripeChargeWorkflowProvider;
import io.mpos.core.common.obfuscated.PaymentWorkflowProvider;
import io.mpos.core.common.obfuscated.PaymentWorkflowStartProvider;
import io.mpos.core.common.obfuscated.PayworksAccountProcessor;
import io.mpos.core.common.obfuscated.PayworksAccountProcessorFactory;
import io.mpos.core.common.obfuscated.TransactionComponentFactory;
import io.mpos.core.common.obfuscated.TransactionHandlerFactoryProvider;
import io.mpos.core.common.obfuscated.TransactionHandlerProvider;
import io.mpos.core.common.obfuscated.TransactionWorkflowFactory;
import io.mpos.core.common.obfuscated.UpdateWorkflowCreator;
import io.mpos.core.common.obfuscated.Workflow;
import io.mpos.core.common.obfuscated.WorkflowCreator;
import io.mpos.core.common.obfuscated.WorkflowFactoryDelegate;
import io.mpos.core.common.obfuscated.WorkflowFactoryProvider;
import io.mpos.core.common.obfuscated.WorkflowProvider;
import io.mpos.shared.provider.WorkflowModule;
import io.mpos.externallogger.ExternalLogsUploader;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.network.jwt.DefaultJwtTokenRepository_Factory;
import io.mpos.network.jwt.JwtAuthenticationInterceptor_Factory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SqlDriverFactory;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.SdkBuildType;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory_Impl;
import io.mpos.shared.network.services.ForceVoidTransactionService_Factory;
import io.mpos.shared.processors.AccountProcessorFactory;
import io.mpos.shared.processors.AccountProcessorFactory_Impl;
import io.mpos.shared.processors.AccountProcessor_Factory;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideImageHelperFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideLocaleFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideProviderFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideProviderOptionsFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideStorageManagerFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideTransactionProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideWhitelistCacheFactory;
import io.mpos.shared.provider.MposDatabaseProvider;
import io.mpos.shared.provider.MposDatabaseProvider_Factory;
import io.mpos.shared.provider.ProcessorModule;
import io.mpos.shared.provider.ProcessorModule_AbstractTransactionProcessorFactory;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.di.module.AssetsHandlerModule;
import io.mpos.shared.provider.di.module.AssetsHandlerModule_AssetsHandlerFactory;
import io.mpos.shared.provider.di.module.AssetsHandlerModule_AssetsLoaderFactory;
import io.mpos.shared.provider.di.module.CachesModule;
import io.mpos.shared.provider.di.module.CachesModule_FeatureToggleOverrideMemCacheFactory;
import io.mpos.shared.provider.di.module.CachesModule_MerchantMemCacheFactory;
import io.mpos.shared.provider.di.module.DeviceInformationModule;
import io.mpos.shared.provider.di.module.DeviceInformationModule_DeviceInformationFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideCoroutineScopesFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideEventDispatcherFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideExecutorFactory;
import io.mpos.shared.provider.di.module.ExecutorsModule;
import io.mpos.shared.provider.di.module.ExecutorsModule_ProvideExecutorServiceFactory;
import io.mpos.shared.provider.di.module.ExternalLogsUploaderModule;
import io.mpos.shared.provider.di.module.ExternalLogsUploaderModule_ExternalLogsUploaderFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule;
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule_StorageFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_HttpServiceWrapperFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_InterceptorsFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_ProvideOkHttpClientFactory;
import io.mpos.shared.provider.di.module.MetricsModule;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsSender$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideSchedulerGateway$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideBreakPointsFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideDelayConfigFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockConfigurationFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockDelayFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockStateFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule_TransactionPluginFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdateRunnerModule;
import io.mpos.shared.provider.di.module.PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory;
import io.mpos.shared.provider.di.module.PlatformToolkitModule;
import io.mpos.shared.provider.di.module.PlatformToolkitModule_PlatformToolkitFactory;
import io.mpos.shared.provider.di.module.PlatformToolkitModule_SqlDriverFactoryFactory;
import io.mpos.shared.provider.di.module.ProfilerModule;
import io.mpos.shared.provider.di.module.ProfilerModule_ProvideProfilerFactory;
import io.mpos.shared.provider.di.module.VoidQueueModule;
import io.mpos.shared.provider.di.module.VoidQueueModule_VoidQueueFactory;
import io.mpos.shared.provider.di.module.VoidQueueModule_VoidQueueStorageFactory;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider_Factory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.updatecheck.ExecutorConfig;
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory_Impl;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflow_Factory;
import io.mpos.transactionprovider.TransactionProvider;

import okhttp3.OkHttpClient;

/**
 * Each instance owns its own providers, so two components made by separate Builder.build calls
 * share no cached objects. Nested components receive this instance through sdkComponent and read
 * its private provider fields directly, which the nesting of the classes permits.
 */
public final class DaggerSdkComponent implements SdkComponent {
  /**
   * Provider fields are raw javax.inject.Provider, so get returns Object and every accessor casts
   * the result. A field assigned the wrong factory would fail with ClassCastException only when
   * its accessor runs, not while the component is constructed.
   */
  private javax.inject.Provider assetsLoaderProvider;

  private javax.inject.Provider provideMockConfigurationProvider;

  private javax.inject.Provider provideBreakPointsProvider;

  private javax.inject.Provider provideDelayConfigProvider;

  private javax.inject.Provider provideMockDelayProvider;

  private javax.inject.Provider deviceInformationProvider;

  private javax.inject.Provider provideProfilerProvider;

  private javax.inject.Provider sdkBuildTypeProvider;

  private javax.inject.Provider platformToolkitProvider;

  private javax.inject.Provider featureToggleOverrideMemCacheProvider;

  private javax.inject.Provider merchantMemCacheProvider;

  private javax.inject.Provider payworksBackendApiProvider;

  private javax.inject.Provider defaultJwtTokenRepositoryProvider;

  private javax.inject.Provider storageProvider;

  private javax.inject.Provider provideFeatureToggleManagerProvider;

  private javax.inject.Provider jwtAuthenticationInterceptorProvider;

  private javax.inject.Provider assetsHandlerProvider;

  private javax.inject.Provider provideOkHttpClientProvider;

  private javax.inject.Provider httpServiceWrapperProvider;

  private javax.inject.Provider accountProcessorFactoryProvider;

  private javax.inject.Provider forceVoidTransactionServiceFactoryProvider;

  private ForceVoidTransactionService_Factory forceVoidTransactionServiceProvider;

  private javax.inject.Provider provideSchedulerGateway$mpos_coreProvider;

  private javax.inject.Provider provideMetricsBackendGateway$mpos_coreProvider;

  private javax.inject.Provider provideMetricsSender$mpos_coreProvider;

  private javax.inject.Provider provideExecutorProvider;

  private javax.inject.Provider provideEventDispatcherProvider;

  private javax.inject.Provider voidQueueStorageProvider;

  private javax.inject.Provider voidQueueProvider;

  private javax.inject.Provider provideMockStateProvider;

  private javax.inject.Provider transactionPluginProvider;

  private javax.inject.Provider accessoryUpdateTrackerPlugin$mpos_coreProvider;

  private javax.inject.Provider provideCoroutineScopesProvider;

  private javax.inject.Provider provideBackendApi$mpos_coreProvider;

  private javax.inject.Provider sqlDriverFactoryProvider;

  private javax.inject.Provider mposDatabaseProvider;

  private javax.inject.Provider interceptorsProvider;

  private AccountProcessor_Factory accountProcessorProvider;

  private PayworksAccountProcessor payworksAccountProcessorProvider;

  private javax.inject.Provider payworksAccountProcessorFactoryProvider;

  private javax.inject.Provider provideMetricsSenderFeature$mpos_coreProvider;

  /**
   * These four values are kept as fields because platformToolkit(), eventDispatcher(),
   * sqlDriverFactory() and externalLogsUploader() call module methods directly on each call
   * instead of going through a provider.
   */
  private final PlatformToolkitModule platformToolkitModule;

  private final EventDispatcherModule eventDispatcherModule;

  /**
   * This is the plain build type value, which platformToolkit() passes straight to the module.
   * sdkBuildTypeProvider wraps the same object for the factories that take providers.
   */
  private final SdkBuildType sdkBuildType;

  private final ExternalLogsUploaderModule externalLogsUploaderModule;

  /**
   * Handed to the child builders and components so they can reach this component's providers.
   * Passing the reference is enough; nothing is copied.
   */
  private final DaggerSdkComponent sdkComponent = this;

  /**
   * The constructor stores the modules that are used after construction and then wires every
   * provider. initialize calls get on none of the providers, so the wiring itself asks no provider
   * for a value.
   */
  private DaggerSdkComponent(MockConfigurationModule mockConfigurationModuleParam,
      MetricsModule metricsModuleParam, ProfilerModule profilerModuleParam,
      PlatformToolkitModule platformToolkitModuleParam,
      DeviceInformationModule deviceInformationModuleParam,
      AssetsHandlerModule assetsHandlerModuleParam,
      HttpServiceWrapperModule httpServiceWrapperModuleParam,
      EventDispatcherModule eventDispatcherModuleParam,
      ExternalLogsUploaderModule externalLogsUploaderModuleParam,
      PeriodicalUpdatePluginModule periodicalUpdatePluginModuleParam, CachesModule cachesModuleParam,
      FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
      VoidQueueModule voidQueueModuleParam, SdkBuildType sdkBuildTypeParam) {
    this.platformToolkitModule = platformToolkitModuleParam;
    this.eventDispatcherModule = eventDispatcherModuleParam;
    this.sdkBuildType = sdkBuildTypeParam;
    this.externalLogsUploaderModule = externalLogsUploaderModuleParam;
    // This must run inside the constructor. Every accessor and child component reads the fields
    // that initialize assigns, and all of those fields are still null until it returns.
    initialize(mockConfigurationModuleParam, metricsModuleParam, profilerModuleParam, platformToolkitModuleParam, deviceInformationModuleParam, assetsHandlerModuleParam, httpServiceWrapperModuleParam, eventDispatcherModuleParam, externalLogsUploaderModuleParam, periodicalUpdatePluginModuleParam, cachesModuleParam, featureToggleManagerProviderModuleParam, voidQueueModuleParam, sdkBuildTypeParam);
  }

  /**
   * This is the only way to create the root component, since the constructor is private. Setters
   * on the returned builder are optional except sdkBuildType.
   */
  public static SdkComponent.Builder builder() {
    return new DaggerSdkComponent.Builder();
  }

  /**
   * Each call builds a new SQL driver factory from a newly built platformToolkit() rather than
   * from platformToolkitProvider. databaseProvider() is its only caller here.
   */
  private SqlDriverFactory sqlDriverFactory() {
    return PlatformToolkitModule_SqlDriverFactoryFactory.sqlDriverFactory(platformToolkitModule, platformToolkit());
  }

  /**
   * The executor comes from a fresh provideExecutor call each time and is then handed to
   * provideEventDispatcher. Nothing here caches the result, so every platformToolkit() call
   * receives a newly built dispatcher.
   */
  private EventDispatcher eventDispatcher() {
    return EventDispatcherModule_ProvideEventDispatcherFactory.provideEventDispatcher(eventDispatcherModule, EventDispatcherModule_ProvideExecutorFactory.provideExecutor(eventDispatcherModule));
  }

  /**
   * The order of assignments matters. A factory receives a provider field's current value when it
   * is created, so any field passed to a later factory must already be assigned, or the factory
   * would hold null. For example, the mock delay provider reads provideBreakPointsProvider and
   * provideDelayConfigProvider, which are assigned on the two preceding lines.
   */
  private void initialize(final MockConfigurationModule mockConfigurationModuleParam,
      final MetricsModule metricsModuleParam, final ProfilerModule profilerModuleParam,
      final PlatformToolkitModule platformToolkitModuleParam,
      final DeviceInformationModule deviceInformationModuleParam,
      final AssetsHandlerModule assetsHandlerModuleParam,
      final HttpServiceWrapperModule httpServiceWrapperModuleParam,
      final EventDispatcherModule eventDispatcherModuleParam,
      final ExternalLogsUploaderModule externalLogsUploaderModuleParam,
      final PeriodicalUpdatePluginModule periodicalUpdatePluginModuleParam,
      final CachesModule cachesModuleParam,
      final FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
      final VoidQueueModule voidQueueModuleParam, final SdkBuildType sdkBuildTypeParam) {
    // DoubleCheck.provider creates the value on the first get and returns that same object on
    // every later get. Its locking keeps the value to one instance even when threads call get at
    // the same time.
    this.assetsLoaderProvider = DoubleCheck.provider(AssetsHandlerModule_AssetsLoaderFactory.create(assetsHandlerModuleParam));
    this.provideMockConfigurationProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockConfigurationFactory.create(mockConfigurationModuleParam));
    this.provideBreakPointsProvider = DoubleCheck.provider(MockConfigurationModule_ProvideBreakPointsFactory.create(mockConfigurationModuleParam));
    this.provideDelayConfigProvider = DoubleCheck.provider(MockConfigurationModule_ProvideDelayConfigFactory.create(mockConfigurationModuleParam));
    // The mock delay is built from the cached break points and delay config. Because all three are
    // DoubleCheck singletons, every consumer of the mock delay sees the same break points and
    // delay config objects.
    this.provideMockDelayProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockDelayFactory.create(mockConfigurationModuleParam, provideBreakPointsProvider, provideDelayConfigProvider));
    this.deviceInformationProvider = DoubleCheck.provider(DeviceInformationModule_DeviceInformationFactory.create(deviceInformationModuleParam));
    this.provideProfilerProvider = DoubleCheck.provider(ProfilerModule_ProvideProfilerFactory.create(profilerModuleParam));
    // InstanceFactory returns the given object on every get and rejects null. Builder.build has
    // already checked that a build type was set before this point.
    this.sdkBuildTypeProvider = InstanceFactory.create(sdkBuildTypeParam);
    this.interceptorsProvider = DoubleCheck.provider(HttpServiceWrapperModule_InterceptorsFactory.create(httpServiceWrapperModuleParam));
    // The JWT token repository is built from the cached device information. The same cached
    // repository feeds the JWT interceptor and, later, the default provider.
    this.defaultJwtTokenRepositoryProvider = DoubleCheck.provider(DefaultJwtTokenRepository_Factory.create(deviceInformationProvider));
    // The merchant memory cache is SDK-wide. It is shared by the feature toggle manager provider,
    // the metrics backend gateway and every payment feature component created from this root.
    this.merchantMemCacheProvider = DoubleCheck.provider(CachesModule_MerchantMemCacheFactory.create(cachesModuleParam));
    // The feature toggle override cache also receives the build type, so how it is built depends
    // on the build type given to the root builder.
    this.featureToggleOverrideMemCacheProvider = DoubleCheck.provider(CachesModule_FeatureToggleOverrideMemCacheFactory.create(cachesModuleParam, sdkBuildTypeProvider));
    // The HTTP service wrapper depends on bindings created below, so its provider is bound later
    this.httpServiceWrapperProvider = new DelegateFactory();
    // This line closes a loop. The wrapper set at 313 needs the OkHttp client (312), which needs
    // the JWT interceptor (310), which needs the feature toggle manager provider (309), which
    // needs the backend API (307), which is built here over the wrapper itself. Only the
    // placeholder can be passed at this point, because the real wrapper does not exist yet.
    this.payworksBackendApiProvider = DeviceServiceProvider.of(httpServiceWrapperProvider, deviceInformationProvider);
    this.provideBackendApi$mpos_coreProvider = DoubleCheck.provider(HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory.create(httpServiceWrapperModuleParam, payworksBackendApiProvider));
    this.storageProvider = DoubleCheck.provider(FeatureToggleManagerProviderModule_StorageFactory.create(featureToggleManagerProviderModuleParam));
    this.provideFeatureToggleManagerProvider = DoubleCheck.provider(FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory.create(featureToggleManagerProviderModuleParam, merchantMemCacheProvider, featureToggleOverrideMemCacheProvider, sdkBuildTypeProvider, provideBackendApi$mpos_coreProvider, storageProvider));
    this.jwtAuthenticationInterceptorProvider = DoubleCheck.provider(JwtAuthenticationInterceptor_Factory.create(defaultJwtTokenRepositoryProvider, provideFeatureToggleManagerProvider));
    this.assetsHandlerProvider = DoubleCheck.provider(AssetsHandlerModule_AssetsHandlerFactory.create(assetsHandlerModuleParam, assetsLoaderProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(HttpServiceWrapperModule_ProvideOkHttpClientFactory.create(httpServiceWrapperModuleParam, interceptorsProvider, provideProfilerProvider, jwtAuthenticationInterceptorProvider, assetsHandlerProvider));
    // setDelegate fills the placeholder. DelegateFactory accepts a delegate only once, and a get
    // before this line would fail with IllegalStateException. The DoubleCheck wrapper makes the
    // HTTP service wrapper one instance, shared by the backend API, account processor, force-void
    // service and logs uploader.
    DelegateFactory.setDelegate(httpServiceWrapperProvider, DoubleCheck.provider(HttpServiceWrapperModule_HttpServiceWrapperFactory.create(httpServiceWrapperModuleParam, sdkBuildTypeProvider, provideOkHttpClientProvider)));
    // The account processor chain builds a Payworks processor from device information, the assets
    // loader and the wrapper, then wraps it in two factory layers. None of these is wrapped in
    // DoubleCheck, so the root component caches no instance of them.
    this.payworksAccountProcessorProvider = PayworksAccountProcessor.create(deviceInformationProvider, assetsLoaderProvider, httpServiceWrapperProvider);
    this.payworksAccountProcessorFactoryProvider = PayworksAccountProcessorFactory.create(payworksAccountProcessorProvider);
    this.accountProcessorProvider = AccountProcessor_Factory.create(payworksAccountProcessorFactoryProvider);
    this.accountProcessorFactoryProvider = AccountProcessorFactory_Impl.create(accountProcessorProvider);
    // The force-void service is built from device information and the wrapper. The factory made
    // from it at 319 is both what forceVoidTransactionService() returns and what the void queue
    // receives at 330.
    this.forceVoidTransactionServiceProvider = ForceVoidTransactionService_Factory.create(deviceInformationProvider, httpServiceWrapperProvider);
    this.forceVoidTransactionServiceFactoryProvider = ForceVoidTransactionServiceFactory_Impl.create(forceVoidTransactionServiceProvider);
    // The metrics chain runs from the scheduler gateway and the backend gateway (backend API plus
    // merchant cache) into the sender feature, and from there into the sender that metricsSender()
    // returns. Every step is cached, so all callers share one sender.
    this.provideSchedulerGateway$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideSchedulerGateway$mpos_coreFactory.create(metricsModuleParam));
    this.provideMetricsBackendGateway$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory.create(metricsModuleParam, provideBackendApi$mpos_coreProvider, merchantMemCacheProvider));
    this.provideMetricsSenderFeature$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory.create(metricsModuleParam, provideSchedulerGateway$mpos_coreProvider, provideMetricsBackendGateway$mpos_coreProvider));
    this.provideMetricsSender$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsSender$mpos_coreFactory.create(metricsModuleParam, provideMetricsSenderFeature$mpos_coreProvider));
    this.provideExecutorProvider = EventDispatcherModule_ProvideExecutorFactory.create(eventDispatcherModuleParam);
    this.provideEventDispatcherProvider = EventDispatcherModule_ProvideEventDispatcherFactory.create(eventDispatcherModuleParam, provideExecutorProvider);
    // The platform toolkit provider combines mock configuration, mock delay, delay config, device
    // information, assets loader, event dispatcher, profiler and build type. It is not wrapped in
    // DoubleCheck. It is handed to the default provider, the image helper and the payment
    // feature's terminal gateway.
    this.platformToolkitProvider = PlatformToolkitModule_PlatformToolkitFactory.create(platformToolkitModuleParam, provideMockConfigurationProvider, provideMockDelayProvider, provideDelayConfigProvider, deviceInformationProvider, assetsLoaderProvider, (EventDispatcherModule_ProvideEventDispatcherFactory) provideEventDispatcherProvider, provideProfilerProvider, sdkBuildTypeProvider);
    // The database chain runs from the SQL driver factory (over the platform toolkit) to the
    // database provider. Neither is cached, but the void queue storage built over them at 329 is,
    // and so is the void queue, which pairs that storage with the force-void factory.
    this.sqlDriverFactoryProvider = PlatformToolkitModule_SqlDriverFactoryFactory.create(platformToolkitModuleParam, platformToolkitProvider);
    this.mposDatabaseProvider = MposDatabaseProvider_Factory.create(sqlDriverFactoryProvider);
    this.voidQueueStorageProvider = DoubleCheck.provider(VoidQueueModule_VoidQueueStorageFactory.create(voidQueueModuleParam, mposDatabaseProvider));
    this.voidQueueProvider = DoubleCheck.provider(VoidQueueModule_VoidQueueFactory.create(voidQueueModuleParam, forceVoidTransactionServiceFactoryProvider, voidQueueStorageProvider));
    // The remaining providers depend only on their own modules, so their position among these
    // lines does not affect correctness.
    this.provideMockStateProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockStateFactory.create(mockConfigurationModuleParam));
    this.transactionPluginProvider = DoubleCheck.provider(PeriodicalUpdatePluginModule_TransactionPluginFactory.create(periodicalUpdatePluginModuleParam));
    this.accessoryUpdateTrackerPlugin$mpos_coreProvider = DoubleCheck.provider(PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory.create(periodicalUpdatePluginModuleParam));
    this.provideCoroutineScopesProvider = DoubleCheck.provider(EventDispatcherModule_ProvideCoroutineScopesFactory.create(eventDispatcherModuleParam));
  }

  @Override
  public AssetsLoader assetsLoader() {
    // Returns the cached assets loader. It is the same instance that the account processor, the
    // assets handler and the platform toolkit receive.
    return (AssetsLoader) assetsLoaderProvider.get();
  }

  @Override
  public ExternalLogsUploader externalLogsUploader() {
    // Each call builds a new logs uploader through the module, fed with the cached device
    // information and HTTP wrapper. The wrapper's get succeeds because its delegate was set during
    // construction.
    return ExternalLogsUploaderModule_ExternalLogsUploaderFactory.externalLogsUploader(externalLogsUploaderModule, (DeviceInformation) deviceInformationProvider.get(), (HttpServiceWrapper) httpServiceWrapperProvider.get());
  }

  @Override
  public ForceVoidTransactionServiceFactory forceVoidTransactionService() {
    return (ForceVoidTransactionServiceFactory) forceVoidTransactionServiceFactoryProvider.get();
  }

  @Override
  public MockConfiguration mockConfiguration() {
    return (MockConfiguration) provideMockConfigurationProvider.get();
  }

  @Override
  public MetricsSenderBoundary metricsSender() {
    return (MetricsSenderBoundary) provideMetricsSender$mpos_coreProvider.get();
  }

  @Override
  public MemoryCache<String, CacheableMerchantSecret> merchantMemCache() {
    // The raw MemoryCache cast is assigned to the parameterized return type without a check. The
    // key and value types are not verified at run time and rest on what the caches module
    // supplies.
    return (MemoryCache) merchantMemCacheProvider.get();
  }

  @Override
  public VoidQueue voidQueue() {
    return (VoidQueue) voidQueueProvider.get();
  }

  @Override
  public FeatureToggleManagerProvider featureToggleManagerProvider() {
    return (FeatureToggleManagerProvider) provideFeatureToggleManagerProvider.get();
  }

  @Override
  public AccountProcessorFactory accountProcessor() {
    return (AccountProcessorFactory) accountProcessorFactoryProvider.get();
  }

  @Override
  public MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache() {
    return (MemoryCache) featureToggleOverrideMemCacheProvider.get();
  }

  @Override
  public DefaultProviderComponent.Builder defaultProviderComponentBuilder() {
    // Each call returns a new builder. Every DefaultProviderComponent built from it gets its own
    // cached DefaultProvider and workflow registry, while sharing this root's singletons.
    return new DefaultProviderComponentBuilder(sdkComponent);
  }

  @Override
  public PaymentFeatureComponent.Builder paymentFeatureComponentBuilder() {
    // Each call returns a new builder. Every payment feature component built from it owns its own
    // memory caches but shares the root's merchant cache, backend API and coroutine scopes.
    return new PaymentFeatureComponentBuilder(sdkComponent);
  }

  @Override
  public PlatformToolkit platformToolkit() {
    // Each call builds a new PlatformToolkit through the module, from the cached dependencies plus
    // a newly built event dispatcher from eventDispatcher(). It does not return a value taken from
    // platformToolkitProvider.
    return PlatformToolkitModule_PlatformToolkitFactory.platformToolkit(platformToolkitModule, (MockConfiguration) provideMockConfigurationProvider.get(), (MockDelay) provideMockDelayProvider.get(), (DelayConfig) provideDelayConfigProvider.get(), (DeviceInformation) deviceInformationProvider.get(), (AssetsLoader) assetsLoaderProvider.get(), eventDispatcher(), (Profiler) provideProfilerProvider.get(), sdkBuildType);
  }

  @Override
  public Profiler profiler() {
    return (Profiler) provideProfilerProvider.get();
  }

  @Override
  public OkHttpClient provideOkHttpClient() {
    return (OkHttpClient) provideOkHttpClientProvider.get();
  }

  @Override
  public MposDatabaseProvider databaseProvider() {
    // Each call constructs a new MposDatabaseProvider over a newly built SQL driver factory,
    // independent of the mposDatabaseProvider field that the void queue storage uses.
    return new MposDatabaseProvider(sqlDriverFactory());
  }

  /**
   * This child of the root is made once per ProviderOptions value. It owns one cached
   * DefaultProvider and the accessory workflow factories that provider needs. The transaction and
   * periodical-update components it creates read its provideProvider field, so they use this
   * component's DefaultProvider.
   */
  private static final class DefaultProviderComponentImpl implements DefaultProviderComponent {
    private final DaggerSdkComponent sdkComponent;

    /**
     * Handed to the transaction and periodical-update builders so the components they build
     * resolve the DefaultProvider and the fragment factory from this instance.
     */
    private final DefaultProviderComponentImpl defaultProviderComponentImpl = this;

    private javax.inject.Provider providerOptionsProvider;

    private javax.inject.Provider provideExecutorServiceProvider;

    private javax.inject.Provider provideFeatureToggleManagerProvider;

    private javax.inject.Provider transactionComponentBuilderProvider;

    private javax.inject.Provider provideProvider;

    private javax.inject.Provider provideOfflineConfigurationProvider;

    private javax.inject.Provider provideProviderOptionsProvider;

    private javax.inject.Provider fragmentFactoryProvider;

    private javax.inject.Provider providePaymentTextDisplayerHelperProvider;

    private OfflineProcessorProvider accessoryOfflineUpdateCheckWorkflowProvider;

    private javax.inject.Provider accessoryOfflineUpdateCheckWorkflowFactoryProvider;

    private javax.inject.Provider provideStorageManagerProvider;

    private javax.inject.Provider provideOnlineConfigurationProvider;

    private javax.inject.Provider provideTransactionProcessorProvider;

    private javax.inject.Provider provideAccessoryProcessorProvider;

    private javax.inject.Provider synchronizeOfflineConfigurationWorkflowProvider;

    private PaymentFlowProvider accessoryUpdateCheckWorkflowProvider;

    private javax.inject.Provider accessoryUpdateCheckWorkflowFactoryProvider;

    private javax.inject.Provider provideWhitelistCacheProvider;

    private UpdateWorkflowCreator accessoryUpdateWorkflowProvider;

    private javax.inject.Provider accessoryUpdateWorkflowFactoryProvider;

    private AuthenticationFlowBuilder accessoryAuthenticationWorkflowProvider;

    private javax.inject.Provider accessoryAuthenticationWorkflowFactoryProvider;

    private WorkflowCreator accessoryUpdateStatusWorkflowProvider;

    private javax.inject.Provider accessoryUpdateStatusWorkflowFactoryProvider;

    private javax.inject.Provider workflowFactoryProvider;

    private javax.inject.Provider defaultTransactionProvider;

    private javax.inject.Provider provideImageHelperProvider;

    private javax.inject.Provider paymentTextDisplayerCommonProvider;

    private javax.inject.Provider providePaymentTextDisplayerProvider;

    /**
     * The constructor stores the parent before initialize runs, because initialize reads several
     * of the parent's provider fields.
     */
    private DefaultProviderComponentImpl(DaggerSdkComponent sdkComponentParam,
        ExecutorsModule executorsModuleParam,
        FeatureToggleManagerModule featureToggleManagerModuleParam,
        ProviderOptions providerOptionsParam) {
      this.sdkComponent = sdkComponentParam;
      initialize(executorsModuleParam, featureToggleManagerModuleParam, providerOptionsParam);
    }

    @Override
    public DefaultProvider createDefaultProvider() {
      // The first call builds the whole DefaultProvider graph listed in the setDelegate call of
      // initialize. Later calls on the same component return that instance.
      return (DefaultProvider) provideProvider.get();
    }

    @Override
    public DefaultTransactionProvider createDefaultTransactionProvider() {
      // Returns a cached DefaultTransactionProvider built over this component's DefaultProvider
      // together with the root's delay config, profiler, plugins and coroutine scopes.
      return (DefaultTransactionProvider) defaultTransactionProvider.get();
    }

    @Override
    public PeriodicalUpdateRunnerComponent.Builder periodicalUpdateRunnerComponent() {
      // Each call returns a new builder tied to this component. The runner it eventually builds
      // therefore uses this component's DefaultProvider.
      return new PeriodicalUpdateRunnerComponentBuilder(sdkComponent, defaultProviderComponentImpl);
    }

    @Override
    public TransactionComponent.Builder transactionComponentBuilder() {
      // Same as the provider at initialize's transactionComponentBuilderProvider: each call
      // returns a new, unconfigured builder that must receive a configuration and a transaction
      // before build.
      return new TransactionComponentBuilder(sdkComponent, defaultProviderComponentImpl);
    }

    private AbstractImageHelper abstractImageHelper() {
      // Each call builds a new image helper from a newly built platformToolkit() of the root.
      // defaultTransactionWorkflow() uses it.
      return DefaultProviderModule_Companion_ProvideImageHelperFactory.provideImageHelper(sdkComponent.platformToolkit());
    }

    private ProviderOptions providerOptions() {
      // The options are read back from the DefaultProvider, not from providerOptionsProvider.
      // Calling this therefore forces the DefaultProvider to be built if it does not exist yet.
      return DefaultProviderModule_Companion_ProvideProviderOptionsFactory.provideProviderOptions((Provider) provideProvider.get());
    }

    private TransactionWorkflowFactory fragmentFactory() {
      // Each call builds a new TransactionWorkflowFactory from the cached profiler, void queue and
      // this component's feature toggle manager, plus options read through providerOptions().
      return new TransactionWorkflowFactory((Profiler) sdkComponent.provideProfilerProvider.get(), providerOptions(), (VoidQueue) sdkComponent.voidQueueProvider.get(), (FeatureToggleManager) provideFeatureToggleManagerProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ExecutorsModule executorsModuleParam,
        final FeatureToggleManagerModule featureToggleManagerModuleParam,
        final ProviderOptions providerOptionsParam) {
      // The builder's options are wrapped as a provider. The feature toggle manager on the
      // following lines is derived from the root's feature toggle provider and these options, and
      // it is cached per default-provider component.
      this.providerOptionsProvider = InstanceFactory.create(providerOptionsParam);
      this.provideExecutorServiceProvider = DoubleCheck.provider(ExecutorsModule_ProvideExecutorServiceFactory.create(executorsModuleParam));
      this.provideFeatureToggleManagerProvider = DoubleCheck.provider(FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory.create(featureToggleManagerModuleParam, sdkComponent.provideFeatureToggleManagerProvider, providerOptionsProvider));
      // Each get returns a new TransactionComponent builder; nothing is cached. It is passed to
      // the DefaultProvider so transaction components can be started later, and it can capture
      // defaultProviderComponentImpl here because a builder only stores references.
      this.transactionComponentBuilderProvider = new javax.inject.Provider() {
        @Override
        public TransactionComponent.Builder get() {
          return new TransactionComponentBuilder(sdkComponent, defaultProviderComponentImpl);
        }
      };
      // The provider is bound once the workflow factories that depend on it exist
      this.provideProvider = new DelegateFactory();
      // These providers read values out of the DefaultProvider through the placeholder. None of
      // them is wrapped in DoubleCheck, so this component caches none of the values they return.
      this.provideOfflineConfigurationProvider = DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory.create(provideProvider);
      this.provideProviderOptionsProvider = DefaultProviderModule_Companion_ProvideProviderOptionsFactory.create(provideProvider);
      // The fragment factory provider is built from the profiler, the options read from the
      // DefaultProvider, the void queue and the feature toggle manager. Every accessory workflow
      // factory below uses it, and so do the transaction workflows.
      this.fragmentFactoryProvider = FragmentFactoryProvider.of(sdkComponent.provideProfilerProvider, provideProviderOptionsProvider, sdkComponent.voidQueueProvider, provideFeatureToggleManagerProvider);
      // The text displayer helper is cached per default-provider component. Several transaction
      // workflows take it directly, and the displayer at 561–562 is built from it.
      this.providePaymentTextDisplayerHelperProvider = DoubleCheck.provider(PaymentTextDisplayerHelperFactory.create());
      // The offline update check workflow is built from the offline configuration, fragment
      // factory, profiler and text displayer helper, then wrapped as a factory on the next line
      // for the registry at 557.
      this.accessoryOfflineUpdateCheckWorkflowProvider = OfflineProcessorProvider.of(provideOfflineConfigurationProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryOfflineUpdateCheckWorkflowFactoryProvider = AccessoryFlowFactoryImpl.provider(accessoryOfflineUpdateCheckWorkflowProvider);
      this.provideStorageManagerProvider = DefaultProviderModule_Companion_ProvideStorageManagerFactory.create(provideProvider);
      this.provideOnlineConfigurationProvider = DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory.create(provideProvider);
      this.provideTransactionProcessorProvider = DefaultProviderModule_Companion_ProvideTransactionProcessorFactory.create(provideProvider);
      this.provideAccessoryProcessorProvider = DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory.create(provideProvider);
      // The offline configuration sync is built from the offline configuration, storage manager,
      // locale, transaction processor and accessory processor, all except the locale read from the
      // DefaultProvider. The cast at 548 relies on this assignment's concrete type.
      this.synchronizeOfflineConfigurationWorkflowProvider = OfflineSetupManagerProvider.of(provideOfflineConfigurationProvider, provideStorageManagerProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), provideTransactionProcessorProvider, provideAccessoryProcessorProvider);
      // The accessory update check workflow combines the storage manager, the online and offline
      // configurations, the offline sync workflow, the fragment factory, the profiler and the
      // helper. Its factory on the next line joins the registry.
      this.accessoryUpdateCheckWorkflowProvider = PaymentFlowProvider.of(provideStorageManagerProvider, provideOnlineConfigurationProvider, provideOfflineConfigurationProvider, (OfflineSetupManagerProvider) synchronizeOfflineConfigurationWorkflowProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryUpdateCheckWorkflowFactoryProvider = PaymentFlowFactoryImpl.provider(accessoryUpdateCheckWorkflowProvider);
      this.provideWhitelistCacheProvider = DefaultProviderModule_Companion_ProvideWhitelistCacheFactory.create(provideProvider);
      // The accessory update workflow takes the whitelist cache from the DefaultProvider, together
      // with the options, fragment factory, profiler and helper.
      this.accessoryUpdateWorkflowProvider = UpdateWorkflowCreator.createCreator(provideWhitelistCacheProvider, provideProviderOptionsProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryUpdateWorkflowFactoryProvider = WorkflowFactoryProvider.createProvider(accessoryUpdateWorkflowProvider);
      // The authentication and update status workflows need only the fragment factory and the
      // profiler, so they do not depend on the placeholder through any other input.
      this.accessoryAuthenticationWorkflowProvider = AuthenticationFlowBuilder.of(fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.accessoryAuthenticationWorkflowFactoryProvider = AuthenticationFlowFactoryImpl.provider(accessoryAuthenticationWorkflowProvider);
      this.accessoryUpdateStatusWorkflowProvider = WorkflowCreator.createCreator(fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.accessoryUpdateStatusWorkflowFactoryProvider = WorkflowFactoryDelegate.createProvider(accessoryUpdateStatusWorkflowProvider);
      // The registry combines five accessory workflow factories: offline update check, update
      // check, update, authentication and update status. The loop runs from the DefaultProvider
      // (558), which needs this registry, through the offline update check factory (542) and the
      // offline configuration (537), back to the DefaultProvider, which is why a placeholder was
      // used.
      this.workflowFactoryProvider = DoubleCheck.provider(FlowFactoryRegistryProvider.of(accessoryOfflineUpdateCheckWorkflowFactoryProvider, accessoryUpdateCheckWorkflowFactoryProvider, accessoryUpdateWorkflowFactoryProvider, accessoryAuthenticationWorkflowFactoryProvider, accessoryUpdateStatusWorkflowFactoryProvider));
      // setDelegate completes the placeholder with a cached DefaultProvider built from the root's
      // mock, platform, HTTP, metrics, void queue, database and JWT bindings, plus this
      // component's options, executor service, feature toggle manager, transaction builder
      // provider and workflow registry.
      DelegateFactory.setDelegate(provideProvider, DoubleCheck.provider(DefaultProviderModule_Companion_ProvideProviderFactory.create(sdkComponent.provideMockConfigurationProvider, sdkComponent.provideMockDelayProvider, sdkComponent.provideMockStateProvider, sdkComponent.provideDelayConfigProvider, sdkComponent.platformToolkitProvider, providerOptionsProvider, sdkComponent.provideProfilerProvider, provideExecutorServiceProvider, sdkComponent.httpServiceWrapperProvider, provideFeatureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, sdkComponent.provideMetricsSender$mpos_coreProvider, sdkComponent.voidQueueProvider, sdkComponent.mposDatabaseProvider, sdkComponent.defaultJwtTokenRepositoryProvider, sdkComponent.provideOkHttpClientProvider)));
      // The default transaction provider is wired after setDelegate, but it would also work before
      // it. Its factory keeps only the placeholder, which resolves to the real DefaultProvider
      // once get is first called.
      this.defaultTransactionProvider = DoubleCheck.provider(DefaultTransactionProvider_Factory.create(provideProvider, sdkComponent.provideDelayConfigProvider, sdkComponent.provideProfilerProvider, sdkComponent.transactionPluginProvider, sdkComponent.accessoryUpdateTrackerPlugin$mpos_coreProvider, sdkComponent.provideCoroutineScopesProvider));
      this.provideImageHelperProvider = DefaultProviderModule_Companion_ProvideImageHelperFactory.create(sdkComponent.platformToolkitProvider);
      // The uncached displayer factory built from the helper. The line below wraps it in
      // DoubleCheck, and most transaction workflows use that cached form.
      this.paymentTextDisplayerCommonProvider = PaymentTextDisplayerCommonFactory.create(providePaymentTextDisplayerHelperProvider);
      this.providePaymentTextDisplayerProvider = DoubleCheck.provider(paymentTextDisplayerCommonProvider);
    }
  }

  /**
   * This component holds the executor config and references to its parents. It has no providers of
   * its own and builds its single product directly in createPeriodicalUpdateRunner.
   */
  private static final class PeriodicalUpdateRunnerComponentImpl implements PeriodicalUpdateRunnerComponent {
    private final ExecutorConfig executorConfig;

    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private final PeriodicalUpdateRunnerModule periodicalUpdateRunnerModule;

    private final PeriodicalUpdateRunnerComponentImpl periodicalUpdateRunnerComponentImpl = this;

    private PeriodicalUpdateRunnerComponentImpl(DaggerSdkComponent sdkComponentParam,
        DefaultProviderComponentImpl defaultProviderComponentImpl,
        PeriodicalUpdateRunnerModule periodicalUpdateRunnerModuleParam,
        ExecutorConfig executorConfigParam) {
      this.sdkComponent = sdkComponentParam;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
      this.periodicalUpdateRunnerModule = periodicalUpdateRunnerModuleParam;
      this.executorConfig = executorConfigParam;
    }

    @Override
    public PeriodicalUpdateRunner createPeriodicalUpdateRunner() {
      // Each call builds a new runner through the module from the parent's DefaultProvider, the
      // executor config and the root's accessory update tracker and transaction plugin. These are
      // the same tracker and plugin instances the default transaction provider receives.
      return PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory.periodicalUpdateRunner$mpos_core(periodicalUpdateRunnerModule, (DefaultProvider) defaultProviderComponentImpl.provideProvider.get(), executorConfig, (AccessoryUpdateTracker) sdkComponent.accessoryUpdateTrackerPlugin$mpos_coreProvider.get(), (TransactionPlugin) sdkComponent.transactionPluginProvider.get());
    }
  }

  /**
   * The setters reject null at once with NullPointerException. build throws IllegalStateException
   * naming the class of whichever required value was never set.
   */
  private static final class TransactionComponentBuilder implements TransactionComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private Configuration configuration;

    private DefaultTransaction transaction;

    private TransactionComponentBuilder(DaggerSdkComponent sdkComponentParam,
        DefaultProviderComponentImpl defaultProviderComponentImpl) {
      this.sdkComponent = sdkComponentParam;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
    }

    @Override
    public TransactionComponentBuilder configuration(Configuration configurationParam) {
      this.configuration = Preconditions.checkNotNull(configurationParam);
      return this;
    }

    @Override
    public TransactionComponentBuilder transaction(DefaultTransaction transactionParam) {
      this.transaction = Preconditions.checkNotNull(transactionParam);
      return this;
    }

    @Override
    public TransactionComponent build() {
      Preconditions.checkBuilderRequirement(configuration, Configuration.class);
      Preconditions.checkBuilderRequirement(transaction, DefaultTransaction.class);
      // Every build creates a new TransactionComponentImpl with fresh ProcessorModule and
      // WorkflowModule instances, so no module instance is shared between transaction
      // components.
      return new TransactionComponentImpl(sdkComponent, defaultProviderComponentImpl, new ProcessorModule(), new WorkflowModule(), configuration, transaction);
    }
  }

  /**
   * One of these is made per built transaction. It wires charge, gift card and refund workflow
   * selectors over a transaction processor bound to its configuration and transaction. None of its
   * own providers is wrapped in DoubleCheck; cached objects come from the parent and the root.
   */
  private static final class TransactionComponentImpl implements TransactionComponent {
    private final Configuration configuration;

    private final DefaultTransaction transaction;

    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private final ProcessorModule processorModule;

    private final WorkflowModule workflowModule;

    private final TransactionComponentImpl transactionComponentImpl = this;

    private javax.inject.Provider configurationProvider;

    private javax.inject.Provider transactionProvider;

    private javax.inject.Provider abstractTransactionProcessorProvider;

    private javax.inject.Provider paymentOfflineIccChargeWorkflowProvider;

    private PaymentChargeRefundWorkflow_Factory paymentChargeRefundWorkflowProvider;

    private javax.inject.Provider paymentChargeRefundWorkflowFactoryProvider;

    private javax.inject.Provider paymentUsMagstripeChargeWorkflowProvider;

    private javax.inject.Provider paymentMagstripeChargeWorkflowProvider;

    private javax.inject.Provider paymentMotoWorkflowProvider;

    private javax.inject.Provider paymentWorkflowForChargeProvider;

    private javax.inject.Provider giftCardTransactionWorkflowProvider;

    private javax.inject.Provider paymentQuickChipIccRefundWorkflowProvider;

    private TransactionComponentFactory paymentFullEmvRefundWorkflowProvider;

    private javax.inject.Provider paymentFullEmvRefundWorkflowFactoryProvider;

    private javax.inject.Provider paymentUsMagstripeRefundWorkflowProvider;

    private MagstripeRefundWorkflowDependencies paymentMagstripeRefundWorkflowProvider;

    private javax.inject.Provider paymentMagstripeRefundWorkflowFactoryProvider;

    private javax.inject.Provider paymentWorkflowForRefundProvider;

    private javax.inject.Provider providePaymentWorkflowProvider;

    private TransactionComponentImpl(DaggerSdkComponent sdkComponentParam,
        DefaultProviderComponentImpl defaultProviderComponentImpl,
        ProcessorModule processorModuleParam, WorkflowModule workflowModuleParam,
        Configuration configurationParam, DefaultTransaction transactionParam) {
      this.sdkComponent = sdkComponentParam;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
      this.processorModule = processorModuleParam;
      this.workflowModule = workflowModuleParam;
      this.configuration = configurationParam;
      this.transaction = transactionParam;
      initialize(processorModuleParam, workflowModuleParam, configurationParam, transactionParam);
    }

    @Override
    public DefaultTransactionWorkflow defaultTransactionWorkflow() {
      // Each call builds a new workflow with a fresh transaction processor, fragment factory and
      // image helper. It receives providePaymentWorkflowProvider itself rather than a resolved
      // value, so it can obtain payment workflows later through get.
      return new DefaultTransactionWorkflow(transactionProcessor(), configuration, DefaultProviderModule_Companion_ProvideLocaleFactory.provideLocale(), defaultProviderComponentImpl.fragmentFactory(), defaultProviderComponentImpl.abstractImageHelper(), providePaymentWorkflowProvider, (Profiler) sdkComponent.provideProfilerProvider.get());
    }

    private TransactionProcessor transactionProcessor() {
      // Each call builds a new processor through the module from the parent's DefaultProvider and
      // this component's transaction.
      return ProcessorModule_AbstractTransactionProcessorFactory.abstractTransactionProcessor(processorModule, (DefaultProvider) defaultProviderComponentImpl.provideProvider.get(), transaction);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ProcessorModule processorModuleParam,
        final WorkflowModule workflowModuleParam, final Configuration configurationParam,
        final DefaultTransaction transactionParam) {
      // The configuration and transaction are wrapped as providers. Every workflow provider below
      // receives these two, so each workflow works on the transaction this component was built
      // for.
      this.configurationProvider = InstanceFactory.create(configurationParam);
      this.transactionProvider = InstanceFactory.create(transactionParam);
      // The processor provider goes through the parent's provideProvider. That placeholder was
      // already filled when the parent finished initialize, so later gets on it are valid.
      this.abstractTransactionProcessorProvider = ProcessorModule_AbstractTransactionProcessorFactory.create(processorModuleParam, defaultProviderComponentImpl.provideProvider, transactionProvider);
      // The offline ICC charge workflow takes the processor, configuration, locale, transaction,
      // fragment factory, image helper, cached displayer and profiler.
      this.paymentOfflineIccChargeWorkflowProvider = PaymentOfflineIccChargeWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider);
      // Unlike its neighbours, the charge/refund workflow receives the uncached
      // paymentTextDisplayerCommonProvider and a new helper factory, not the cached providers at
      // 540 and 562. Its factory at 715 is used by both the charge selector and the refund
      // selector.
      this.paymentChargeRefundWorkflowProvider = PaymentChargeRefundWorkflow_Factory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.paymentTextDisplayerCommonProvider, PaymentTextDisplayerHelperFactory.create());
      this.paymentChargeRefundWorkflowFactoryProvider = PaymentChargeRefundWorkflowFactory_Impl.create(paymentChargeRefundWorkflowProvider);
      // The US magstripe and magstripe charge workflows also take the scheme resolver instance.
      // The magstripe variant additionally takes the cached displayer.
      this.paymentUsMagstripeChargeWorkflowProvider = PaymentUsMagstripeChargeWorkflowProvider.ofProviders(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, PaymentSchemeResolverProvider.getInstance(), sdkComponent.provideProfilerProvider);
      this.paymentMagstripeChargeWorkflowProvider = PaymentWorkflowProvider.forProviders(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, PaymentSchemeResolverProvider.getInstance(), sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider);
      // The MOTO charge workflow takes the cached displayer and helper instead of the image
      // helper. The cast at 719 relies on this assignment's concrete type.
      this.paymentMotoWorkflowProvider = PaymentWorkflowStartProvider.forProviders(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      // The charge selector combines the configuration, the transaction and the five charge
      // workflow providers built above.
      this.paymentWorkflowForChargeProvider = PaymentChargeRefundProvider.create(configurationProvider, transactionProvider, paymentOfflineIccChargeWorkflowProvider, paymentChargeRefundWorkflowFactoryProvider, paymentUsMagstripeChargeWorkflowProvider, paymentMagstripeChargeWorkflowProvider, (PaymentWorkflowStartProvider) paymentMotoWorkflowProvider);
      // The gift card workflow is the one transaction workflow that also receives the root's delay
      // config.
      this.giftCardTransactionWorkflowProvider = GiftCardWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider, sdkComponent.provideDelayConfigProvider);
      // The refund variants are quick-chip ICC, full EMV, US magstripe and magstripe. The full EMV
      // and magstripe ones are each wrapped in a factory before they reach the selector at 727.
      this.paymentQuickChipIccRefundWorkflowProvider = PaymentQuickChipIccRefundWorkflowFactory.createFactory(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider);
      this.paymentFullEmvRefundWorkflowProvider = TransactionComponentFactory.of(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      this.paymentFullEmvRefundWorkflowFactoryProvider = TransactionHandlerFactoryProvider.provide(paymentFullEmvRefundWorkflowProvider);
      this.paymentUsMagstripeRefundWorkflowProvider = TransactionHandlerProvider.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.paymentMagstripeRefundWorkflowProvider = MagstripeRefundWorkflowDependencies.forProviders(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, PaymentSchemeResolverProvider.getInstance(), sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      this.paymentMagstripeRefundWorkflowFactoryProvider = MagstripeRefundWorkflowFactory.asProvider(paymentMagstripeRefundWorkflowProvider);
      // The refund selector combines the transaction and configuration with the four refund
      // workflows and the charge/refund factory from 715. The cast at 728 relies on this
      // assignment's concrete type.
      this.paymentWorkflowForRefundProvider = ChargeRefundWorkflowProvider.create(transactionProvider, configurationProvider, paymentQuickChipIccRefundWorkflowProvider, paymentFullEmvRefundWorkflowFactoryProvider, paymentUsMagstripeRefundWorkflowProvider, paymentMagstripeRefundWorkflowFactoryProvider, paymentChargeRefundWorkflowFactoryProvider);
      // The top-level payment workflow provider combines the charge, gift card and refund
      // selectors with the transaction. It is handed to each DefaultTransactionWorkflow as a
      // provider.
      this.providePaymentWorkflowProvider = WorkflowProvider.of(workflowModuleParam, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, (ChargeRefundWorkflowProvider) paymentWorkflowForRefundProvider, transactionProvider);
    }

    @Override
    public Workflow paymentWorkflow() {
      // This calls newWorkflow directly with the module, the three selectors and the transaction
      // value, instead of calling get on providePaymentWorkflowProvider.
      return WorkflowProvider.newWorkflow(workflowModule, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transaction);
    }
  }

  /**
   * All three values are required. A null passed to a setter fails at once with
   * NullPointerException, and build fails with IllegalStateException for any value that was never
   * set.
   */
  private static final class PaymentFeatureComponentBuilder implements PaymentFeatureComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private ProviderMode providerMode;

    private String merchantId;

    private String merchantSecret;

    private PaymentFeatureComponentBuilder(DaggerSdkComponent sdkComponentParam) {
      this.sdkComponent = sdkComponentParam;
    }

    @Override
    public PaymentFeatureComponentBuilder providerMode(ProviderMode providerModeParam) {
      this.providerMode = Preconditions.checkNotNull(providerModeParam);
      return this;
    }

    @Override
    public PaymentFeatureComponentBuilder merchantId(String merchantIdParam) {
      this.merchantId = Preconditions.checkNotNull(merchantIdParam);
      return this;
    }

    @Override
    public PaymentFeatureComponentBuilder merchantSecret(String merchantSecretParam) {
      this.merchantSecret = Preconditions.checkNotNull(merchantSecretParam);
      return this;
    }

    @Override
    public PaymentFeatureComponent build() {
      Preconditions.checkBuilderRequirement(providerMode, ProviderMode.class);
      Preconditions.checkBuilderRequirement(merchantId, String.class);
      Preconditions.checkBuilderRequirement(merchantSecret, String.class);
      // A fresh TransactionProviderModule per build gives each payment feature component its own
      // module instance for its cached memory caches and gateways.
      return new PaymentFeatureComponentImpl(sdkComponent, new TransactionProviderModule(), providerMode, merchantId, merchantSecret);
    }
  }

  /**
   * One of these is made per merchant id, secret and provider mode. It wires memory caches, server
   * and terminal gateways and a feature into one cached TransactionProvider.
   */
  private static final class PaymentFeatureComponentImpl implements PaymentFeatureComponent {
    private final DaggerSdkComponent sdkComponent;

    private final PaymentFeatureComponentImpl paymentFeatureComponentImpl = this;

    private javax.inject.Provider merchantIdProvider;

    private javax.inject.Provider merchantSecretProvider;

    private javax.inject.Provider providerModeProvider;

    private javax.inject.Provider provideAccessoryMemCacheProvider;

    private javax.inject.Provider provideTransactionMemCache$mpos_coreProvider;

    private javax.inject.Provider providePaymentDetailsMemCache$mpos_coreProvider;

    private javax.inject.Provider provideServerGateway$mpos_coreProvider;

    private javax.inject.Provider provideTerminalGateway$mpos_coreProvider;

    private javax.inject.Provider provideFeature$mpos_coreProvider;

    private javax.inject.Provider provideTransactionProvider$mpos_coreProvider;

    private PaymentFeatureComponentImpl(DaggerSdkComponent sdkComponentParam,
        TransactionProviderModule transactionProviderModuleParam, ProviderMode providerModeParam,
        String merchantIdParam, String merchantSecretParam) {
      this.sdkComponent = sdkComponentParam;
      initialize(transactionProviderModuleParam, providerModeParam, merchantIdParam, merchantSecretParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final TransactionProviderModule transactionProviderModuleParam,
        final ProviderMode providerModeParam, final String merchantIdParam,
        final String merchantSecretParam) {
      // The merchant credentials and mode are wrapped as providers that return the builder's
      // values on every get.
      this.merchantIdProvider = InstanceFactory.create(merchantIdParam);
      this.merchantSecretProvider = InstanceFactory.create(merchantSecretParam);
      this.providerModeProvider = InstanceFactory.create(providerModeParam);
      // The accessory, transaction and payment details caches are each cached per component. The
      // server gateway (819) and the terminal gateway (820) are both handed these same three cache
      // instances.
      this.provideAccessoryMemCacheProvider = DoubleCheck.provider(TransactionProviderModule_ProvideAccessoryMemCacheFactory.create(transactionProviderModuleParam));
      this.provideTransactionMemCache$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory.create(transactionProviderModuleParam));
      this.providePaymentDetailsMemCache$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory.create(transactionProviderModuleParam));
      // The server gateway also takes the root's backend API and merchant cache. Those are shared
      // across all payment feature components built from the same root.
      this.provideServerGateway$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideServerGateway$mpos_coreFactory.create(transactionProviderModuleParam, sdkComponent.provideBackendApi$mpos_coreProvider, PaymentFeatureComponentImpl.this.provideAccessoryMemCacheProvider, sdkComponent.merchantMemCacheProvider, PaymentFeatureComponentImpl.this.provideTransactionMemCache$mpos_coreProvider, PaymentFeatureComponentImpl.this.providePaymentDetailsMemCache$mpos_coreProvider));
      // The terminal gateway receives the root's uncached platform toolkit provider alongside this
      // component's three caches.
      this.provideTerminalGateway$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory.create(transactionProviderModuleParam, sdkComponent.platformToolkitProvider, PaymentFeatureComponentImpl.this.provideAccessoryMemCacheProvider, PaymentFeatureComponentImpl.this.provideTransactionMemCache$mpos_coreProvider, PaymentFeatureComponentImpl.this.providePaymentDetailsMemCache$mpos_coreProvider));
      // The feature combines the server and terminal gateways. The transaction provider then
      // combines the credentials, mode, merchant cache, feature, transaction cache and the root's
      // coroutine scopes.
      this.provideFeature$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideFeature$mpos_coreFactory.create(transactionProviderModuleParam, PaymentFeatureComponentImpl.this.provideServerGateway$mpos_coreProvider, PaymentFeatureComponentImpl.this.provideTerminalGateway$mpos_coreProvider));
      this.provideTransactionProvider$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory.create(transactionProviderModuleParam, merchantIdProvider, merchantSecretProvider, providerModeProvider, sdkComponent.merchantMemCacheProvider, PaymentFeatureComponentImpl.this.provideFeature$mpos_coreProvider, PaymentFeatureComponentImpl.this.provideTransactionMemCache$mpos_coreProvider, sdkComponent.provideCoroutineScopesProvider));
    }

    @Override
    public TransactionProvider provideTransactionProvider() {
      // Returns the same TransactionProvider for every call on this component.
      return (TransactionProvider) provideTransactionProvider$mpos_coreProvider.get();
    }
  }

  private static final class PeriodicalUpdateRunnerComponentBuilder implements PeriodicalUpdateRunnerComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private ExecutorConfig executorConfig;

    private PeriodicalUpdateRunnerComponentBuilder(DaggerSdkComponent sdkComponentParam,
        DefaultProviderComponentImpl defaultProviderComponentImpl) {
      this.sdkComponent = sdkComponentParam;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
    }

    @Override
    public PeriodicalUpdateRunnerComponentBuilder executorConfig(
        ExecutorConfig executorConfigParam) {
      this.executorConfig = Preconditions.checkNotNull(executorConfigParam);
      return this;
    }

    @Override
    public PeriodicalUpdateRunnerComponent build() {
      Preconditions.checkBuilderRequirement(executorConfig, ExecutorConfig.class);
      // Each build passes a fresh PeriodicalUpdateRunnerModule and the parent's default-provider
      // component, so runners from different builds differ only in module and executor config.
      return new PeriodicalUpdateRunnerComponentImpl(sdkComponent, defaultProviderComponentImpl, new PeriodicalUpdateRunnerModule(), executorConfig);
    }
  }

  private static final class DefaultProviderComponentBuilder implements DefaultProviderComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private ProviderOptions providerOptions;

    private DefaultProviderComponentBuilder(DaggerSdkComponent sdkComponentParam) {
      this.sdkComponent = sdkComponentParam;
    }

    @Override
    public DefaultProviderComponentBuilder providerOptions(ProviderOptions providerOptionsParam) {
      this.providerOptions = Preconditions.checkNotNull(providerOptionsParam);
      return this;
    }

    @Override
    public DefaultProviderComponent build() {
      Preconditions.checkBuilderRequirement(providerOptions, ProviderOptions.class);
      // Each build gets fresh executors and feature toggle modules. The executor service cached at
      // initialize is therefore separate for every default-provider component.
      return new DefaultProviderComponentImpl(sdkComponent, new ExecutorsModule(), new FeatureToggleManagerModule(), providerOptions);
    }
  }

  /**
   * Modules without a setter are created inside build. Those with setters are optional and
   * replaced by new instances when absent. sdkBuildType is the only required value.
   */
  private static final class Builder implements SdkComponent.Builder {
    private MockConfigurationModule mockConfigurationModule;

    private PlatformToolkitModule platformToolkitModule;

    private AssetsHandlerModule assetsHandlerModule;

    private DeviceInformationModule deviceInformationModule;

    private EventDispatcherModule eventDispatcherModule;

    private ProfilerModule profilerModule;

    private MetricsModule metricsModule;

    private FeatureToggleManagerProviderModule featureToggleManagerProviderModule;

    private SdkBuildType sdkBuildType;

    @Override
    public Builder mockConfigurationModule(MockConfigurationModule mockConfigurationModuleParam) {
      this.mockConfigurationModule = Preconditions.checkNotNull(mockConfigurationModuleParam);
      return this;
    }

    @Override
    public Builder platformToolkitModule(PlatformToolkitModule platformToolkitModuleParam) {
      this.platformToolkitModule = Preconditions.checkNotNull(platformToolkitModuleParam);
      return this;
    }

    @Override
    public Builder assetsHandlerModule(AssetsHandlerModule assetsHandlerModuleParam) {
      this.assetsHandlerModule = Preconditions.checkNotNull(assetsHandlerModuleParam);
      return this;
    }

    @Override
    public Builder deviceInformationModule(DeviceInformationModule deviceInformationModuleParam) {
      this.deviceInformationModule = Preconditions.checkNotNull(deviceInformationModuleParam);
      return this;
    }

    @Override
    public Builder eventDispatcherModule(EventDispatcherModule eventDispatcherModuleParam) {
      this.eventDispatcherModule = Preconditions.checkNotNull(eventDispatcherModuleParam);
      return this;
    }

    @Override
    public Builder profilerModule(ProfilerModule profilerModuleParam) {
      this.profilerModule = Preconditions.checkNotNull(profilerModuleParam);
      return this;
    }

    @Override
    public Builder metricsModule(MetricsModule metricsModuleParam) {
      this.metricsModule = Preconditions.checkNotNull(metricsModuleParam);
      return this;
    }

    @Override
    public Builder featureToggleManagerProviderModule(
        FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam) {
      this.featureToggleManagerProviderModule = Preconditions.checkNotNull(featureToggleManagerProviderModuleParam);
      return this;
    }

    @Override
    public Builder sdkBuildType(SdkBuildType sdkBuildTypeParam) {
      this.sdkBuildType = Preconditions.checkNotNull(sdkBuildTypeParam);
      return this;
    }

    @Override
    public SdkComponent build() {
      // A module left unset is filled in here and stored in the builder's field. A second build on
      // the same builder therefore reuses these module objects.
      if (mockConfigurationModule == null) {
        this.mockConfigurationModule = new MockConfigurationModule();
      }
      if (platformToolkitModule == null) {
        this.platformToolkitModule = new PlatformToolkitModule();
      }
      if (deviceInformationModule == null) {
        this.deviceInformationModule = new DeviceInformationModule();
      }
      if (assetsHandlerModule == null) {
        this.assetsHandlerModule = new AssetsHandlerModule();
      }
      if (eventDispatcherModule == null) {
        this.eventDispatcherModule = new EventDispatcherModule();
      }
      if (profilerModule == null) {
        this.profilerModule = new ProfilerModule();
      }
      if (metricsModule == null) {
        this.metricsModule = new MetricsModule();
      }
      if (featureToggleManagerProviderModule == null) {
        this.featureToggleManagerProviderModule = new FeatureToggleManagerProviderModule();
      }
      // This throws IllegalStateException naming SdkBuildType when no build type was given. The
      // modules above are already defaulted at this point.
      Preconditions.checkBuilderRequirement(sdkBuildType, SdkBuildType.class);
      // The HTTP wrapper, logs uploader, periodical update plugin, caches and void queue modules
      // have no setters. Each build creates new ones, even when the same builder is built twice.
      return new DaggerSdkComponent(mockConfigurationModule, metricsModule, profilerModule, platformToolkitModule, deviceInformationModule, assetsHandlerModule, new HttpServiceWrapperModule(), eventDispatcherModule, new ExternalLogsUploaderModule(), new PeriodicalUpdatePluginModule(), new CachesModule(), featureToggleManagerProviderModule, new VoidQueueModule(), sdkBuildType);
    }
  }
}
