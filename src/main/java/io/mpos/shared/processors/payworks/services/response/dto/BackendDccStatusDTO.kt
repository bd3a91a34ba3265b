/*
 * Wraps optional DCC status details for serialization; the field stays null when absent from
 * input.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.transactions.DccStatusDetails
import kotlinx.serialization.Serializable

@Serializable
data class BackendDccStatusDTO(
    var statusDetails: DccStatusDetails? = null
)
