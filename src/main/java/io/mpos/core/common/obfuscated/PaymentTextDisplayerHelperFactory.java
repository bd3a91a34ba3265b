/*
 * Has no dependencies, so one static factory instance is shared and create always returns it,
 * while the helpers it builds are never shared.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

/**
 * Builds a new PaymentTextDisplayerHelperCommon on every get.
 */
public final class PaymentTextDisplayerHelperFactory implements Factory<PaymentTextDisplayerHelperCommon> {
    private static final PaymentTextDisplayerHelperFactory INSTANCE = new PaymentTextDisplayerHelperFactory();

    @Override
    public PaymentTextDisplayerHelperCommon get() {
        return new PaymentTextDisplayerHelperCommon();
    }

    public static PaymentTextDisplayerHelperFactory create() {
        return INSTANCE;
    }
}
