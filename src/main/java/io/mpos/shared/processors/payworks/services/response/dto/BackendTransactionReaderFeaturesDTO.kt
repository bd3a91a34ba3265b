/*
 * Carries a transaction's reader feature flags; sdkLogExtraction goes through
 * BooleanStringSerializer and is false when absent.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BooleanStringSerializer
import kotlinx.serialization.Serializable

@Serializable
data class BackendTransactionReaderFeaturesDTO(
        @Serializable(with = BooleanStringSerializer::class)
        var sdkLogExtraction: Boolean = false,
)
