/*
 * Adapts MagstripeRefundWorkflowDependencies to PaymentDetailsWrapperFactory, so a caller holding
 * only a wrapper provider can get a new refund workflow. asProvider wraps one factory instance in
 * a Dagger instance provider, which returns that same factory on every get.
 */
package io.mpos.core.common.obfuscated;

public final class MagstripeRefundWorkflowFactory implements PaymentDetailsWrapperFactory {
    private final MagstripeRefundWorkflowDependencies factory;

    public static javax.inject.Provider asProvider(MagstripeRefundWorkflowDependencies factory) {
        return dagger.internal.InstanceFactory.create(new MagstripeRefundWorkflowFactory(factory));
    }

    @Override
    public PaymentMagstripeRefundWorkflow wrapDetails(PaymentMagstripeRefundWorkflow.MagstripeWrapperProvider wrapper) {
        return this.factory.create(wrapper);
    }

    MagstripeRefundWorkflowFactory(MagstripeRefundWorkflowDependencies factory) {
        this.factory = factory;
    }
}
