package io.mpos.core.common.obfuscated;

/**
 * Holds what an accessory authentication workflow is built from: the workflow fragment factory
 * and the profiler, each read from its provider when a workflow is made.
 */
public final class AuthenticationFlowBuilder {

    private final javax.inject.Provider fragmentFactoryProvider;
    private final javax.inject.Provider profilerProvider;

    public static AuthenticationFlowBuilder of(javax.inject.Provider fragmentFactoryProvider,
            javax.inject.Provider profilerProvider) {
        return new AuthenticationFlowBuilder(fragmentFactoryProvider, profilerProvider);
    }

    public AuthenticationFlowBuilder(javax.inject.Provider fragmentFactoryProvider,
            javax.inject.Provider profilerProvider) {
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.profilerProvider = profilerProvider;
    }
}
