/*
 * Supplies the String-keyed memory cache of AbstractPaymentAccessory values by delegating to the
 * module's provideAccessoryMemCache and throwing NullPointerException if it returns null.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.mpos.cache.MemoryCache;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

public final class TransactionProviderModule_ProvideAccessoryMemCacheFactory implements Factory {
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvideAccessoryMemCacheFactory(TransactionProviderModule module) {
    this.module = module;
  }

  /**
   * The factory keeps no cache of its own, so each call asks the module again; whether callers
   * share one cache depends on what the module returns.
   */
  @Override
  public MemoryCache<String, AbstractPaymentAccessory> get() {
    return provideAccessoryMemCache(module);
  }

  public static TransactionProviderModule_ProvideAccessoryMemCacheFactory create(TransactionProviderModule module) {
    return new TransactionProviderModule_ProvideAccessoryMemCacheFactory(module);
  }

  public static MemoryCache<String, AbstractPaymentAccessory> provideAccessoryMemCache(TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAccessoryMemCache());
  }
}
