/*
 * Serializable holder whose only property, vISA, carries a nested scheme entry and stays null when
 * no value is set.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
class BackendSchemeConfigDTO {
    var vISA : BackendSchemeConfigEntityDTO? = null
}
