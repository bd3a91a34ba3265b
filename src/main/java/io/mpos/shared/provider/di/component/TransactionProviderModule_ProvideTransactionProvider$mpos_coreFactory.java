/*
 * Builds the TransactionProvider from a merchant ID and secret, a ProviderMode, merchant-secret
 * and transaction-request memory caches, a PaymentFeature and a MainScopeProvider. Each get()
 * pulls all seven values from their providers in parameter order, casts them, and passes them with
 * the module to the static helper. The helper calls the module's
 * provideTransactionProvider$mpos_core and throws NullPointerException on a null result. The
 * feature factory yields this PaymentFeature type and itself needs both gateways, so depending on
 * the wiring, one get() here can trigger building gateways and caches too.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentFeature;
import io.mpos.core.common.obfuscated.TransactionRequest;
import io.mpos.platform.MainScopeProvider;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.TransactionProvider;
import javax.inject.Provider;

public final class TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory implements Factory {
  private final TransactionProviderModule module;

  /**
   * The merchant ID and merchant secret providers are raw and cast to String, and nothing here
   * checks for empty or null strings, so such values reach the module as they are.
   */
  private final Provider merchantIdProvider;

  private final Provider merchantSecretProvider;

  private final Provider providerModeProvider;

  private final Provider merchantMemCacheProvider;

  private final Provider featureProvider;

  private final Provider transactionMemCacheProvider;

  private final Provider mainScopeProvider;

  public TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory(
      TransactionProviderModule module, Provider merchantIdProvider,
      Provider merchantSecretProvider, Provider providerModeProvider,
      Provider merchantMemCacheProvider, Provider featureProvider,
      Provider transactionMemCacheProvider, Provider mainScopeProvider) {
    this.module = module;
    this.merchantIdProvider = merchantIdProvider;
    this.merchantSecretProvider = merchantSecretProvider;
    this.providerModeProvider = providerModeProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.featureProvider = featureProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.mainScopeProvider = mainScopeProvider;
  }

  @Override
  public TransactionProvider get() {
    // Evaluation is left to right, so the merchant ID is fetched first and the main scope provider
    // last; an exception from any provider stops the later ones from being called.
    return provideTransactionProvider$mpos_core(module, (String) merchantIdProvider.get(), (String) merchantSecretProvider.get(), (ProviderMode) providerModeProvider.get(), (MemoryCache<String, CacheableMerchantSecret>) merchantMemCacheProvider.get(), (PaymentFeature) featureProvider.get(), (MemoryCache<String, TransactionRequest>) transactionMemCacheProvider.get(), (MainScopeProvider) mainScopeProvider.get());
  }

  public static TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory create(
      TransactionProviderModule module, Provider merchantIdProvider,
      Provider merchantSecretProvider, Provider providerModeProvider,
      Provider merchantMemCacheProvider, Provider featureProvider,
      Provider transactionMemCacheProvider, Provider mainScopeProvider) {
    return new TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory(module, merchantIdProvider, merchantSecretProvider, providerModeProvider, merchantMemCacheProvider, featureProvider, transactionMemCacheProvider, mainScopeProvider);
  }

  public static TransactionProvider provideTransactionProvider$mpos_core(
      TransactionProviderModule instance, String merchantId, String merchantSecret,
      ProviderMode providerMode,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache, PaymentFeature feature,
      MemoryCache<String, TransactionRequest> transactionMemCache,
      MainScopeProvider mainScopeProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionProvider$mpos_core(merchantId, merchantSecret, providerMode, merchantMemCache, feature, transactionMemCache, mainScopeProvider));
  }
}
