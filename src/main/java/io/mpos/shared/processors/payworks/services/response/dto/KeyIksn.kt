/*
 * Serializable response holder for a key and its iksn, plus a nested KeySignature; every field
 * defaults to null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class KeyIksn(
    var key: String? = null,
    var iksn: String? = null,
    var terminalManagement: KeySignature? = null
)
