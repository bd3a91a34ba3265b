/*
 * Carries refund payload strings for kotlinx serialization; null defaults let absent keys decode
 * as null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable()
data class BackendRefundTransactionPayloadDTO(
    var amount: String? = null,
    var currency: String? = null,
    var customIdentifier: String? = null,
    var subject: String? = null
)
