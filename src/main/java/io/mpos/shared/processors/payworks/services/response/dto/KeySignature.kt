/*
 * Serializable key and signature pair, used as the nested value in KeyIksn; both fields default to
 * null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class KeySignature(
    var key: String? = null,
    var signature: String? = null
)
