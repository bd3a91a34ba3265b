package io.mpos.shared.processors.payworks.services.offline.dto

import kotlinx.serialization.Serializable

/**
 * The attachments of an offline transaction: the customer's signature, if one was taken.
 */
@Serializable
data class BackendOfflineAttachmentsDTO(val signature: BackendOfflineSignatureDTO? = null)
