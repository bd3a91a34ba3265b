/*
 * Lets a dependency graph obtain the displayer; create only wraps the provider, and a helper is
 * fetched from it at each get.
 */
package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new PaymentTextDisplayerCommon on every get, around the helper its provider yields.
 */
public final class PaymentTextDisplayerCommonFactory implements Factory<PaymentTextDisplayerCommon> {
    private final Provider helperProvider;

    public PaymentTextDisplayerCommonFactory(Provider helperProvider) {
        this.helperProvider = helperProvider;
    }

    @Override
    public PaymentTextDisplayerCommon get() {
        // The provider is raw, so a value of any other type fails this cast with
        // ClassCastException.
        return new PaymentTextDisplayerCommon((PaymentTextDisplayerHelper) helperProvider.get());
    }

    public static PaymentTextDisplayerCommonFactory create(Provider helperProvider) {
        return new PaymentTextDisplayerCommonFactory(helperProvider);
    }
}
