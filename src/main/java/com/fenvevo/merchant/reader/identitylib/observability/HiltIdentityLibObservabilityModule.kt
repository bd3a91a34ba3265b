/*
 * Hilt module in the singleton component that binds the identity observability implementations to
 * their interfaces and supplies the ObservabilityProvider they inject.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import authlogging.AuthObservabilityLogger
import com.fenvevo.observabilitylib.ObservabilityFactory
import com.fenvevo.observabilitylib.ObservabilityProvider
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@InstallIn(SingletonComponent::class)
@Module
interface HiltIdentityLibObservabilityModule {

    /**
     * Scoped as a singleton, so every injection of LoginFlowTracker shares one
     * LoginFlowObservabilityTracker; the other bindings here carry no scope.
     */
    @Singleton
    @Binds
    fun bindLoginFlowTracker(
        loginFlowTracker: LoginFlowObservabilityTracker,
    ): LoginFlowTracker

    @Binds
    fun bindLoginTracer(
        identityObservabilityTracer: LoginTracerImpl,
    ): LoginTracer

    @Binds
    fun bindIdentityObservabilityProvider(
        identityObservabilityHelper: IdentityObservabilityLoggerImpl,
    ): IdentityObservabilityLogger

    @Binds
    fun bindAuthObservabilityLogger(
        authObservabilityLogger: AppAuthObservabilityLoggingContract,
    ): AuthObservabilityLogger

    companion object {

        /**
         * Unscoped, so ObservabilityFactory.getProvider is called with the identity key for each
         * injection of ObservabilityProvider.
         */
        @Provides
        fun provideIdentityObservabilityProvider(): ObservabilityProvider = ObservabilityFactory.getProvider(
            "identity",
        )
    }
}
