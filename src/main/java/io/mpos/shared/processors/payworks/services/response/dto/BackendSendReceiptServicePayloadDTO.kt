/*
 * Serializable data class wrapping one nullable emailAddress; the constructor requires the
 * argument, with no default value.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendSendReceiptServicePayloadDTO(var emailAddress: String?)
