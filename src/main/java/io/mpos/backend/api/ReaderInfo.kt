/*
 * Serializable reader details (model, software and firmware versions, serial number), all required
 * when decoding.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ReaderInfo(
    val model: String,
    val softwareVersion: String,
    val firmwareVersion: String,
    val serialNumber: String
)
