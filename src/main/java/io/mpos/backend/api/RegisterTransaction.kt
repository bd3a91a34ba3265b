/*
 * Serializable description of a transaction to register, with the amount carried as a string and
 * nested details holding metadata and the tip flag.
 */
package io.mpos.backend.api

import io.mpos.provider.ProviderMode
import kotlinx.serialization.Serializable

@Serializable
data class RegisterTransaction(
    val amount: String,
    val autoCapture: Boolean,
    val currency: String,
    val details: Details,
    val localTimeZone: String,
    val mode: ProviderMode,
    val reader: Reader,
    val subject: String,
    val type: String,
    val workflow: String,
) {
    /**
     * Metadata may be left out and then defaults to an empty map.
     */
    @Serializable
    data class Details(
        val metadata: Map<String, String> = emptyMap(),
        val tipAdjustable: Boolean,
    )
}
