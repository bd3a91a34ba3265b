/*
 * Supplies JwtAuthenticationInterceptor instances to Dagger from two Providers, one for the token
 * repository and one for the feature toggle provider. Each get() takes one value from each
 * Provider and hands both to newInstance, which constructs a new interceptor. create wraps the
 * constructor.
 */
package io.mpos.network.jwt;

import javax.inject.Provider;

import io.mpos.featuretoggles.FeatureToggleManagerProvider;

import dagger.internal.Factory;

public final class JwtAuthenticationInterceptor_Factory implements Factory {
    private final Provider jwtTokenRepositoryProvider;
    private final Provider ftmProvider;

    @Override
    public JwtAuthenticationInterceptor get() {
        return newInstance((JwtTokenRepository) this.jwtTokenRepositoryProvider.get(), (FeatureToggleManagerProvider) this.ftmProvider.get());
    }

    /**
     * Argument order matters. The first Provider must yield the JwtTokenRepository and the second
     * the FeatureToggleManagerProvider, because get() casts them in that order.
     */
    public JwtAuthenticationInterceptor_Factory(Provider provider2, Provider provider22) {
        this.jwtTokenRepositoryProvider = provider2;
        this.ftmProvider = provider22;
    }

    public static JwtAuthenticationInterceptor_Factory create(Provider provider2, Provider provider22) {
        return new JwtAuthenticationInterceptor_Factory(provider2, provider22);
    }

    public static JwtAuthenticationInterceptor newInstance(JwtTokenRepository jwtTokenRepository, FeatureToggleManagerProvider featureToggleManagerProvider) {
        return new JwtAuthenticationInterceptor(jwtTokenRepository, featureToggleManagerProvider);
    }
}
