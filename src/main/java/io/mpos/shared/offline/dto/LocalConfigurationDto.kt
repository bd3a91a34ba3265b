/*
 * Bundles merchant details, processing options and whitelisted readers into one record that
 * kotlinx.serialization can encode and decode.
 */
package io.mpos.shared.offline.dto

import io.mpos.shared.processors.payworks.services.offline.dto.BackendConfigurationMerchantDetailsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding input that lacks any of these keys still succeeds
 * and leaves that property null.
 */
@Serializable
data class LocalConfigurationDto(
    val merchantDetails: BackendConfigurationMerchantDetailsDTO? = null,
    val processingOptions: BackendProcessingOptionsDTO? = null,
    val whitelistReaders: List<BackendWhitelistReaderDTO>? = null,
)
