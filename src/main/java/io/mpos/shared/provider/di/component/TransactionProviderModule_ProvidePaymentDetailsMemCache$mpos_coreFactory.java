/*
 * Supplies the String-keyed memory cache of PaymentDetails2 values by calling the module's
 * providePaymentDetailsMemCache$mpos_core on each get() and throwing NullPointerException if it
 * returns null.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails2;

public final class TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory implements Factory {
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory(TransactionProviderModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, PaymentDetails2> get() {
    return providePaymentDetailsMemCache$mpos_core(module);
  }

  public static TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory create(TransactionProviderModule module) {
    return new TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory(module);
  }

  /**
   * This can be called without a factory instance, and get() routes through it, so both paths
   * apply the same null check.
   */
  public static MemoryCache<String, PaymentDetails2> providePaymentDetailsMemCache$mpos_core(TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePaymentDetailsMemCache$mpos_core());
  }
}
