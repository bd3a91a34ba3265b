/*
 * Builds a ServerGateway from a backend API and four String-keyed memory caches: accessories,
 * merchant secrets, transaction requests and payment details. Each get() asks every provider for
 * its value, casts it to the expected type, and hands all five to the static helper. The helper
 * calls the module and throws NullPointerException on a null gateway. The factory stores no
 * gateway itself, so whether successive get() calls share one depends on the module and on
 * whatever wraps this factory.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails2;
import io.mpos.core.common.obfuscated.ServerGateway;
import io.mpos.core.common.obfuscated.TransactionRequest;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import javax.inject.Provider;

public final class TransactionProviderModule_ProvideServerGateway$mpos_coreFactory implements Factory {
  private final TransactionProviderModule module;

  /**
   * All five providers are raw, so each value is cast in get(), and a wrongly typed value fails
   * there with ClassCastException.
   */
  private final Provider backendApiProvider;

  private final Provider accessoryMemCacheProvider;

  private final Provider merchantMemCacheProvider;

  private final Provider transactionMemCacheProvider;

  private final Provider paymentDetailsMemCacheProvider;

  public TransactionProviderModule_ProvideServerGateway$mpos_coreFactory(TransactionProviderModule module,
      Provider backendApiProvider, Provider accessoryMemCacheProvider,
      Provider merchantMemCacheProvider, Provider transactionMemCacheProvider,
      Provider paymentDetailsMemCacheProvider) {
    this.module = module;
    this.backendApiProvider = backendApiProvider;
    this.accessoryMemCacheProvider = accessoryMemCacheProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.paymentDetailsMemCacheProvider = paymentDetailsMemCacheProvider;
  }

  @Override
  public ServerGateway get() {
    // The MemoryCache casts are unchecked: only the MemoryCache type is verified at run time, not
    // its key and value types, so a cache of the wrong element type passes here and fails later on
    // use. Providers are called left to right in parameter order.
    return provideServerGateway$mpos_core(module, (SdkBackendApi) backendApiProvider.get(), (MemoryCache<String, AbstractPaymentAccessory>) accessoryMemCacheProvider.get(), (MemoryCache<String, CacheableMerchantSecret>) merchantMemCacheProvider.get(), (MemoryCache<String, TransactionRequest>) transactionMemCacheProvider.get(), (MemoryCache<String, PaymentDetails2>) paymentDetailsMemCacheProvider.get());
  }

  public static TransactionProviderModule_ProvideServerGateway$mpos_coreFactory create(TransactionProviderModule module,
      Provider backendApiProvider, Provider accessoryMemCacheProvider,
      Provider merchantMemCacheProvider, Provider transactionMemCacheProvider,
      Provider paymentDetailsMemCacheProvider) {
    return new TransactionProviderModule_ProvideServerGateway$mpos_coreFactory(module, backendApiProvider, accessoryMemCacheProvider, merchantMemCacheProvider, transactionMemCacheProvider, paymentDetailsMemCacheProvider);
  }

  public static ServerGateway provideServerGateway$mpos_core(TransactionProviderModule instance,
      SdkBackendApi backendApi,
      MemoryCache<String, AbstractPaymentAccessory> accessoryMemCache,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache,
      MemoryCache<String, TransactionRequest> transactionMemCache,
      MemoryCache<String, PaymentDetails2> paymentDetailsMemCache) {
    return Preconditions.checkNotNullFromProvides(instance.provideServerGateway$mpos_core(backendApi, accessoryMemCache, merchantMemCache, transactionMemCache, paymentDetailsMemCache));
  }
}
