package io.mpos.core.common.obfuscated;

/**
 * Builds a magstripe refund workflow around the given magstripe wrapper provider.
 */
public interface PaymentDetailsWrapperFactory {
    PaymentMagstripeRefundWorkflow wrapDetails(PaymentMagstripeRefundWorkflow.MagstripeWrapperProvider wrapper);
}
