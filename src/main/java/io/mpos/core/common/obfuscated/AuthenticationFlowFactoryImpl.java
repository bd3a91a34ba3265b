package io.mpos.core.common.obfuscated;

/**
 * Hands an AuthenticationFlowBuilder out through a provider, in the way WorkflowFactoryDelegate
 * does for the update-status workflow.
 */
public final class AuthenticationFlowFactoryImpl {

    public static javax.inject.Provider provider(AuthenticationFlowBuilder delegate) {
        return dagger.internal.InstanceFactory.create(new AuthenticationFlowFactoryImpl(delegate));
    }

    private final AuthenticationFlowBuilder delegate;

    AuthenticationFlowFactoryImpl(AuthenticationFlowBuilder delegate) {
        this.delegate = delegate;
    }
}
