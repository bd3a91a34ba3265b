/*
 * Serializable entry holding one nullable receiptRequirement string, which defaults to null when
 * not set.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
class BackendSchemeConfigEntityDTO {
    var receiptRequirement : String? = null
}
