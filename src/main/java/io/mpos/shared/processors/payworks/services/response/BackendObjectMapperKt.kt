/*
 * Shared JSON settings: tolerate unknown keys and loose syntax, skip writing defaults.
 */
package io.mpos.shared.processors.payworks.services.response

import kotlinx.serialization.json.Json

val backendObjectMapper = Json {
    ignoreUnknownKeys = true
    encodeDefaults = false
    isLenient = true
}
