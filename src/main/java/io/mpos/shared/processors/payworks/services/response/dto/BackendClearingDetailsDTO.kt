/*
 * Carries a backend transaction's clearing details as a kotlinx-serializable data class with
 * mutable, nullable fields.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.DateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Each field defaults to null, so missing keys still decode; completed is converted by
 * DateSerializer.
 */
@Serializable
data class BackendClearingDetailsDTO(

    var institute: String? = null,

    var transactionIdentifier: String? = null,

    var originalTransactionIdentifier: String? = null,

    @Serializable(with = DateSerializer::class)
    var completed: Date? = null,

    var authorizationCode: String? = null,

    var merchantId: String? = null,

    var terminalId: String? = null,

    var statusText: String? = null

)
