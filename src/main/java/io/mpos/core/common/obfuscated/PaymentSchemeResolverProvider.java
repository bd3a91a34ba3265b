/*
 * Hands out one shared factory object whose get() returns a new PaymentSchemeResolver each time.
 */
package io.mpos.core.common.obfuscated;

public final class PaymentSchemeResolverProvider implements dagger.internal.Factory {
    public static PaymentSchemeResolverProvider getInstance() {
        return SingletonHolder.instance();
    }

    public static PaymentSchemeResolver createResolver() {
        return new PaymentSchemeResolver();
    }

    public PaymentSchemeResolver provide() {
        return createResolver();
    }

    @Override
    public Object get() {
        return provide();
    }

    /**
     * Class initialization runs once, so INSTANCE is built on the first getInstance() call and the
     * same object is returned from then on.
     */
    private static final class SingletonHolder {
        private static final PaymentSchemeResolverProvider INSTANCE = new PaymentSchemeResolverProvider();

        static PaymentSchemeResolverProvider instance() {
            return INSTANCE;
        }
    }
}
