/*
 * Serializable merchant id, secret and ProviderMode; decoding needs all three, since none has a
 * default.
 */
package io.mpos.backend.api

import io.mpos.provider.ProviderMode
import kotlinx.serialization.Serializable

@Serializable
class MerchantCredentials (
    val merchantId: String,
    val merchantSecret: String,
    val providerMode: ProviderMode
)
