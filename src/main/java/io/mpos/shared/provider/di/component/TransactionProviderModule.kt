/*
 * Factory methods that assemble one provider's payment stack. They create three named in-memory
 * caches, a server gateway and a terminal gateway that take those caches, a PaymentFeature over
 * both gateways, and finally the TransactionProvider. The caches and the feature run on
 * featureScope, and the feature adds an error-logging handler. Both gateways run on gatewayScope.
 * Because the gateways receive the cache types as parameters and do not build their own, they
 * share whatever cache instances the graph supplies. Creating the TransactionProvider also stores
 * the merchant secret in the merchant cache, keyed by merchant id.
 */
package io.mpos.shared.provider.di.component

import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.core.common.obfuscated.PaymentDetails2
import io.mpos.core.common.obfuscated.PaymentFeature
import io.mpos.core.common.obfuscated.PaymentTransactionProvider
import io.mpos.core.common.obfuscated.ServerGateway
import io.mpos.core.common.obfuscated.ServerGatewayImpl
import io.mpos.core.common.obfuscated.TerminalGateway
import io.mpos.core.common.obfuscated.TerminalGatewayImpl
import io.mpos.core.common.obfuscated.TransactionRequest
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.logger.logError
import io.mpos.platform.MainScopeProvider
import io.mpos.platform.PlatformToolkit
import io.mpos.provider.ProviderMode
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.provider.di.MerchantId
import io.mpos.shared.provider.di.MerchantSecret
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.transactionprovider.TransactionProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking

class TransactionProviderModule {

    @ProviderScope
    fun provideAccessoryMemCache(): MemoryCache<String, AbstractPaymentAccessory> = memoryCache(
        accessoryMemCache,
        featureScope
    )

    @ProviderScope
    internal fun provideFeature(serverGateway: ServerGateway,  terminalGateway: TerminalGateway): PaymentFeature {
        // Logs exceptions that escape coroutines launched in the feature's scope under the
        // PaymentFeature tag; adding it with plus replaces any handler featureScope already
        // carries.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            logError(tag = "PaymentFeature", message = "Error happened", throwable = throwable)
        }
        return PaymentFeature(
          coroutineScope = featureScope + exceptionHandler,
          serverGateway = serverGateway,
          terminalGateway = terminalGateway
        )
    }

    @ProviderScope
    internal fun providePaymentDetailsMemCache(): MemoryCache<String, PaymentDetails2> = memoryCache(
        paymentDetailsMemCache,
        featureScope
    )

    /**
     * The server and terminal gateways get the same accessory, transaction and payment-details
     * cache types, so one gateway's entries are readable by the other when the graph hands both
     * the same instances.
     */
    @ProviderScope
    internal fun provideServerGateway(
        backendApi: SdkBackendApi,
        accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
        transactionMemCache: MemoryCache<String, TransactionRequest>,
        paymentDetailsMemCache: MemoryCache<String, PaymentDetails2>,
    ): ServerGateway = ServerGatewayImpl(
        backendApi = backendApi,
        accessoryMemCache = accessoryMemCache,
        merchantMemCache = merchantMemCache,
        transactionMemCache = transactionMemCache,
        paymentDetailsMemCache = paymentDetailsMemCache,
        scope = gatewayScope
    )

    @ProviderScope
    internal fun provideTerminalGateway(
        platformToolkit: PlatformToolkit,
        accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
        transactionMemCache: MemoryCache<String, TransactionRequest>,
        paymentDetailsMemCache: MemoryCache<String, PaymentDetails2>,
    ): TerminalGateway = TerminalGatewayImpl(
        platformToolkit = platformToolkit,
        accessoryMemCache = accessoryMemCache,
        transactionMemCache = transactionMemCache,
        paymentDetailsMemCache = paymentDetailsMemCache,
        scope = gatewayScope
    )

    @ProviderScope
    internal fun provideTransactionMemCache(): MemoryCache<String, TransactionRequest> = memoryCache(
        transactionMemCache,
        featureScope
    )

    @ProviderScope
    internal fun provideTransactionProvider(
        @MerchantId merchantId: String,
        @MerchantSecret merchantSecret: String,
        providerMode: ProviderMode,
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
        feature: PaymentFeature,
        transactionMemCache: MemoryCache<String, TransactionRequest>,
        mainScopeProvider: MainScopeProvider,
    ): TransactionProvider {
        // runBlocking waits for the suspending putSafe, so the secret is already cached under
        // merchantId before PaymentTransactionProvider exists and can serve any request.
        runBlocking {
            val cacheableMerchantSecret = CacheableMerchantSecret(
                value = merchantSecret
            )
            merchantMemCache.putSafe(
                key = merchantId,
                value = cacheableMerchantSecret
            )
        }
        // The secret itself is not passed to the provider; later steps can reach it through the
        // merchant cache keyed by merchantId.
        return PaymentTransactionProvider(
            providerMode, merchantId, feature, transactionMemCache,
            boundaryScope = mainScopeProvider.mainScope
        )
    }

}

/**
 * Cache names that the three cache factory methods above pass as the first argument to
 * memoryCache.
 */
internal const val paymentDetailsMemCache = "PaymentDetailsMemCache"
internal const val transactionMemCache = "TransactionMemCache"
internal const val accessoryMemCache = "AccessoryMemCache"
