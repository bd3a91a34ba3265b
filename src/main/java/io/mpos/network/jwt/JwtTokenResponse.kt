/*
 * Serializable holder for a single token string field, decoded with kotlinx.serialization.
 */
package io.mpos.network.jwt

import kotlinx.serialization.Serializable

@Serializable
internal data class JwtTokenResponse(
    val token: String
)
