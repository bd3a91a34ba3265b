package io.mpos.transactions

import kotlinx.serialization.Serializable

/**
 * Code and description the backend gives with a currency conversion status.
 */
@Serializable
data class DccStatusDetails(
    var code: String? = null,
    var description: String? = null
)
