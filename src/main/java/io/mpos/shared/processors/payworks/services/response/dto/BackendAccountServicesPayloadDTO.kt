package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Body of the account requests: the application the user logs in to, the user and, for a login,
 * the password (null for a password reset request).
 */
@Serializable
data class BackendAccountServicesPayloadDTO(
    var applicationIdentifier: String?,
    var username: String?,
    var password: String? = null,
)
