/*
 * Binds the analytics, remote-config, tracing and observability interfaces to classes named Stub,
 * and two @Provides methods construct MixpanelAnalyticsFlagStub and a plain
 * MixpanelAnalyticsProvider. Each @Binds maps an interface key to an implementation key. Dagger
 * requires the parameter to be a subtype of the return type, and it builds that parameter through
 * its own binding. Most bindings are @Singleton, so every request within one component gets the
 * same object.
 */
package com.fenvevo.merchant.reader.di.dagger.modules.stubs

import optimizely.Optimizely
import optimizely.OptimizelyAnalytics
import optimizely.OptimizelyRemoteConfig
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.base.analytics.observability.ObservabilityWrapper
import com.fenvevo.base.analytics.observability.exporters.otel.OtelConfigurator
import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsFlag
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsProvider
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker
import com.fenvevo.merchant.reader.identitylib.stub.StubLoginFlowTracker
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLoggerStub
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.monitoring.reader.stub.ReaderObservabilityAdapterStub
import com.fenvevo.merchant.reader.tracking.stub.AnalyticsTrackerStub
import com.fenvevo.merchant.reader.tracking.stub.FirebaseWrapperStub
import com.fenvevo.merchant.reader.tracking.stub.MixpanelAnalyticsFlagStub
import com.fenvevo.merchant.reader.tracking.stub.ObservabilityWrapperStub
import com.fenvevo.merchant.reader.tracking.stub.OptimizelyStub
import com.fenvevo.merchant.reader.tracking.stub.OtelConfiguratorStub
import com.fenvevo.merchant.reader.tracking.stub.OtelOkhttpFactoryStub
import com.fenvevo.merchant.reader.tracking.stub.RemoteConfigurationStub
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
interface DaggerSDKAnalyticsStubModule {
    @Binds
    @Singleton
    fun bindAnalytics(authManager: AnalyticsTrackerStub): Analytics

    @Binds
    @Singleton
    fun bindObservabilityWrapper(observabilityWrapperStub: ObservabilityWrapperStub): ObservabilityWrapper

    @Binds
    @Singleton
    fun bindRemoteConfig(authManager: RemoteConfigurationStub): RemoteConfig

    companion object {
        @Provides
        @Singleton
        fun provideMixpanelAnalyticsFlag(): MixpanelAnalyticsFlag = MixpanelAnalyticsFlagStub()

        @Provides
        @Singleton
        fun provideMixpanelAnalyticsProvider(): MixpanelAnalyticsProvider = MixpanelAnalyticsProvider()
    }

    @Binds
    @Singleton
    fun bindFirebaseWrapper(firebaseWrapperStub: FirebaseWrapperStub): FirebaseWrapper

    @Binds
    @Singleton
    fun bindOptimizely(optimizelyStub: OptimizelyStub): Optimizely

    /**
     * This binding and the next both delegate to the Optimizely key, which bindOptimizely resolves
     * to one scoped OptimizelyStub. As a result, Optimizely, OptimizelyAnalytics and
     * OptimizelyRemoteConfig all yield that same object within a component.
     */
    @Binds
    @Singleton
    fun provideOptimizelyAnalytics(opt: Optimizely): OptimizelyAnalytics

    @Binds
    @Singleton
    fun provideOptimizelyRemoteConfig(opt: Optimizely): OptimizelyRemoteConfig

    /**
     * This binding and bindOtelConfiguration carry no scope, so each request is delegated to the
     * stub's own binding. A new instance comes back every time unless the stub class itself is
     * scoped.
     */
    @Binds
    fun bindOtelOkhttpFactory(otelOkhttpFactoryStub: OtelOkhttpFactoryStub): OtelOkhttpFactory

    @Binds
    fun bindOtelConfiguration(otelAppConfigurator: OtelConfiguratorStub): OtelConfigurator

    @Binds
    @Singleton
    fun bindLoginFlowTracker(loginFlowTracker: StubLoginFlowTracker): LoginFlowTracker

    @Binds
    @Singleton
    fun bindReaderObservabilityAdapterStub(readerObservabilityAdapterStub: ReaderObservabilityAdapterStub): ReaderObservabilityAdapterApi

    @Binds
    @Singleton
    fun bindJsonRpcLoggerStub(jsonRpcLoggerStub: JsonRpcLoggerStub): JsonRpcLogger
}
