/*
 * Wraps an optional list of incremental authorization transaction DTOs for kotlinx serialization.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * A missing field decodes to the null default instead of failing.
 */
@Serializable
data class BackendIncrementalAuthorizationDetailsDTO(
    var incrementalAuthorizationTransactions: List<BackendIncrementalAuthorizationTransactionDTO>? = null
)
