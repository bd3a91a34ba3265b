/*
 * Binds the JWT interceptor as the @Named Interceptor that provideOkHttpClient adds to the HTTP
 * client. Also binds DefaultJwtTokenRepository as the singleton JwtTokenRepository.
 */
package io.mpos.shared.provider.di.module

import dagger.Binds
import dagger.Module
import io.mpos.network.jwt.DefaultJwtTokenRepository
import io.mpos.network.jwt.JwtAuthenticationInterceptor
import io.mpos.network.jwt.JwtTokenRepository
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.Interceptor

@Module
interface JwtAuthenticationInterceptorModule {
    @Binds
    @Named
    fun bindJwtAuthenticationInterceptor(interceptor: JwtAuthenticationInterceptor): Interceptor

    @Singleton
    @Binds
    fun bindJwtTokenRepository(jwtTokenRepository: DefaultJwtTokenRepository): JwtTokenRepository
}
