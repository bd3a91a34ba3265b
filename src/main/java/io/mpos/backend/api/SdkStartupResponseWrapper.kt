/*
 * Pairs a status string with the startup response; each field has a default.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class SdkStartupResponseWrapper(
    var status: String = "",
    var data: SdkStartupResponse = SdkStartupResponse()
)
