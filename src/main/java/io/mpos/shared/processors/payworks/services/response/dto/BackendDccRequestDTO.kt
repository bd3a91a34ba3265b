/*
 * Holds a serializable DCC request body with an optional card-present part and local time zone,
 * both null unless set.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class BackendDccRequestDTO(
    var cardPresent: BackendDccCardDTO? = null,
    var localTimeZone: String? = null
)
