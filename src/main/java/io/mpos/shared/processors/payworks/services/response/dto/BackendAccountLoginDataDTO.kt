/*
 * Holds a merchant identifier and secret key; each stays null when absent from the decoded input.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendAccountLoginDataDTO(
    var merchantIdentifier: String? = null,
    var merchantSecretKey: String? = null,
)
