/*
 * Builds a TerminalGateway from a PlatformToolkit plus three String-keyed memory caches for
 * accessories, transaction requests and payment details. get() fetches each dependency from its
 * provider, casts it, and passes them with the module to the static helper. The helper calls the
 * module method and throws NullPointerException if it returns null. Unlike the server gateway
 * factory, it takes no backend API and no merchant-secret cache.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails2;
import io.mpos.core.common.obfuscated.TerminalGateway;
import io.mpos.core.common.obfuscated.TransactionRequest;
import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import javax.inject.Provider;

public final class TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory implements Factory {
  private final TransactionProviderModule module;

  /**
   * The provider is raw, and its value is cast to PlatformToolkit in get(), so a provider of
   * another type fails there with ClassCastException.
   */
  private final Provider platformToolkitProvider;

  private final Provider accessoryMemCacheProvider;

  private final Provider transactionMemCacheProvider;

  private final Provider paymentDetailsMemCacheProvider;

  public TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory(
      TransactionProviderModule module, Provider platformToolkitProvider,
      Provider accessoryMemCacheProvider, Provider transactionMemCacheProvider,
      Provider paymentDetailsMemCacheProvider) {
    this.module = module;
    this.platformToolkitProvider = platformToolkitProvider;
    this.accessoryMemCacheProvider = accessoryMemCacheProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.paymentDetailsMemCacheProvider = paymentDetailsMemCacheProvider;
  }

  @Override
  public TerminalGateway get() {
    // Providers are asked left to right. The three cache casts check only the MemoryCache type
    // itself, so a wrong key or value type surfaces only when the gateway uses the cache.
    return provideTerminalGateway$mpos_core(module, (PlatformToolkit) platformToolkitProvider.get(), (MemoryCache<String, AbstractPaymentAccessory>) accessoryMemCacheProvider.get(), (MemoryCache<String, TransactionRequest>) transactionMemCacheProvider.get(), (MemoryCache<String, PaymentDetails2>) paymentDetailsMemCacheProvider.get());
  }

  public static TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory create(
      TransactionProviderModule module, Provider platformToolkitProvider,
      Provider accessoryMemCacheProvider, Provider transactionMemCacheProvider,
      Provider paymentDetailsMemCacheProvider) {
    return new TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory(module, platformToolkitProvider, accessoryMemCacheProvider, transactionMemCacheProvider, paymentDetailsMemCacheProvider);
  }

  public static TerminalGateway provideTerminalGateway$mpos_core(TransactionProviderModule instance,
      PlatformToolkit toolkit,
      MemoryCache<String, AbstractPaymentAccessory> accessoryMemCache,
      MemoryCache<String, TransactionRequest> transactionMemCache,
      MemoryCache<String, PaymentDetails2> paymentDetailsMemCache) {
    return Preconditions.checkNotNullFromProvides(instance.provideTerminalGateway$mpos_core(toolkit, accessoryMemCache, transactionMemCache, paymentDetailsMemCache));
  }
}
