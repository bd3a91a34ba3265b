/*
 * Extension functions that store a merchant's secret in the SDK merchant cache, keyed by merchant
 * identifier. Both overloads wrap the secret in CacheableMerchantSecret and block the calling
 * thread with runBlocking until the suspending putSafe returns. The JvmName keeps the Java facade
 * class named SdkComponentKt and not SdkComponentKtKt.
 */
@file:JvmName("SdkComponentKt")

package io.mpos.shared.provider.di.component

import io.mpos.cache.CacheableMerchantSecret
import io.mpos.provider.ProviderOptions
import kotlinx.coroutines.runBlocking

fun SdkComponent.saveMerchant(
    providerOptions: ProviderOptions
) = runBlocking {
    val merchantSecret = CacheableMerchantSecret(
        value = providerOptions.merchantSecretKey
    )
    merchantMemCache().putSafe(
        key = providerOptions.merchantIdentifier,
        value = merchantSecret
    )
}

fun SdkComponent.saveMerchant(
    merchantId: String,
    merchantSecret: String,
)= runBlocking {
    val cacheableMerchantSecret = CacheableMerchantSecret(
        value = merchantSecret
    )
    merchantMemCache().putSafe(
        key = merchantId,
        value = cacheableMerchantSecret
    )
}
