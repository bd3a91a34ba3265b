package io.mpos.network.jwt

import kotlinx.serialization.Serializable

@Serializable
private data class JwtTokenResponse(
    val token: String
)
