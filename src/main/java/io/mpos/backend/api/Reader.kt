/*
 * Serializable reader identity made of a serial number and type, both required when decoding.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class Reader (
    val serialNumber: String,
    val type: String
)
