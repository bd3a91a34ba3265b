/*
 * Carries the feature toggle names from startup, an empty list by default.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class SdkStartupResponse(
    var featureToggles: List<String> = listOf()
)
