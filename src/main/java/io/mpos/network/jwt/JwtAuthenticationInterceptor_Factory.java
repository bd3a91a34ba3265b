package io.mpos.network.jwt;

import ProviderHolder.Provider2;

import io.mpos.featuretoggles.FeatureToggleManagerProvider;

import ProviderFactories.Supplier;

/**
 * Each get() fetches both dependencies again and returns a new interceptor.
 */
public final class JwtAuthenticationInterceptor_Factory implements Supplier {
    private final Provider2 jwtTokenRepositoryProvider;
    private final Provider2 ftmProvider;

    @Override
    public JwtAuthenticationInterceptor get() {
        return newInstance((JwtTokenRepository) this.jwtTokenRepositoryProvider.get(), (FeatureToggleManagerProvider) this.ftmProvider.get());
    }

    /**
     * Argument order matters: the token repository provider comes first, then the feature toggle
     * provider. Both have the same type, so a swap still compiles and only fails as a
     * ClassCastException in get().
     */
    public JwtAuthenticationInterceptor_Factory(Provider2 provider2, Provider2 provider22) {
        this.jwtTokenRepositoryProvider = provider2;
        this.ftmProvider = provider22;
    }

    public static JwtAuthenticationInterceptor_Factory create(Provider2 provider2, Provider2 provider22) {
        return new JwtAuthenticationInterceptor_Factory(provider2, provider22);
    }

    public static JwtAuthenticationInterceptor newInstance(JwtTokenRepository jwtTokenRepository, FeatureToggleManagerProvider featureToggleManagerProvider) {
        return new JwtAuthenticationInterceptor(jwtTokenRepository, featureToggleManagerProvider);
    }
}
