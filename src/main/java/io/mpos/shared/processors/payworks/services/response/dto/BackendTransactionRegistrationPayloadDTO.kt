package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

// transaction response DTOs
@Serializable
data class BackendTransactionRegistrationPayloadDTO(
    val transaction: BackendTransactionRegistrationDTO
)
