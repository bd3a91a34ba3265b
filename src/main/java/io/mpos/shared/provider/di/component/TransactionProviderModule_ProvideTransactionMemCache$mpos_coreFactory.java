/*
 * Supplies the String-keyed memory cache of TransactionRequest values by calling the module's
 * provideTransactionMemCache$mpos_core and throwing NullPointerException if that returns null.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.TransactionRequest;

public final class TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory implements Factory {
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory(TransactionProviderModule module) {
    this.module = module;
  }

  /**
   * There is no caching here, since every get() calls the module again, so whether several
   * consumers share one transaction cache rests on the module's implementation.
   */
  @Override
  public MemoryCache<String, TransactionRequest> get() {
    return provideTransactionMemCache$mpos_core(module);
  }

  public static TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory create(TransactionProviderModule module) {
    return new TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory(module);
  }

  public static MemoryCache<String, TransactionRequest> provideTransactionMemCache$mpos_core(TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionMemCache$mpos_core());
  }
}
