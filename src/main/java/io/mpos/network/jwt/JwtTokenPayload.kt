/*
 * Serializable JWT claims: an optional exp, plus required iat and subject.
 */
package io.mpos.network.jwt

import kotlinx.serialization.Serializable

@Serializable
internal data class JwtTokenPayload (
    val exp: Int?,
    val iat: Int,
    val sub: String
)
