/*
 * Binds the token, refresh-token, auth-request, migration-trial, login-tracing and
 * identity-logging interfaces to classes named Stub. Four of the six bindings are @Singleton, so
 * those four are shared per component.
 */
package com.fenvevo.merchant.reader.di.dagger.modules.stubs

import authrequest.AuthRequestProvider
import token.RefreshTokenProvider
import token.TokenProvider
import com.fenvevo.merchant.reader.identitylib.observability.IdentityObservabilityLogger
import com.fenvevo.merchant.reader.identitylib.observability.LoginTracer
import com.fenvevo.merchant.reader.identitylib.stub.StubAuthRequestProvider
import com.fenvevo.merchant.reader.identitylib.stub.StubIdentityObservabilityLogger
import com.fenvevo.merchant.reader.identitylib.stub.StubLoginTracer
import com.fenvevo.merchant.reader.identitylib.stub.StubMigrationRepository
import com.fenvevo.merchant.reader.identitylib.stub.StubRefreshTokenProvider
import com.fenvevo.merchant.reader.identitylib.stub.StubTokenProvider
import com.fenvevo.migration.MigrationTrialRepository
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
interface DaggerSDKIdentityStubModule {
    /**
     * ReaderEntryPoint also exposes the TokenProvider and AuthRequestProvider keys. A component
     * that bound them both here and elsewhere would fail with a duplicate binding.
     */
    @Binds
    @Singleton
    fun bindTokenProvider(tokenProvider: StubTokenProvider): TokenProvider

    @Binds
    @Singleton
    fun bindRefreshTokenProvider(refreshTokenProvider: StubRefreshTokenProvider): RefreshTokenProvider

    @Binds
    @Singleton
    fun bindAuthRequestProvider(authRequestProvider: StubAuthRequestProvider): AuthRequestProvider

    /**
     * Unscoped, like bindIdentityObservabilityLogger. Each LoginTracer request gets whatever
     * StubLoginTracer's own binding yields, which is a fresh object unless that class is scoped.
     */
    @Binds
    fun bindLoginTracer(stub: StubLoginTracer): LoginTracer

    @Binds
    @Singleton
    fun bindMigrationTrialRepository(migrationTrialRepository: StubMigrationRepository): MigrationTrialRepository

    @Binds
    fun bindIdentityObservabilityLogger(stub: StubIdentityObservabilityLogger): IdentityObservabilityLogger
}
