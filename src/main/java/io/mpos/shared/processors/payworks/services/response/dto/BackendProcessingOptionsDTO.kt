/*
 * Describes the backend's processing options as kotlinx.serialization JSON models: a version,
 * default scheme settings per key, nested scheme maps, behavior and feature string lists, AID
 * constraints and blocked transaction types keyed by string. The nested classes are the value
 * types of those maps and lists. Every property has a default, so a missing JSON key decodes to
 * null, or to zero for the integer fields, instead of failing.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A plain class rather than a data class, so two decoded instances compare by identity, not by
 * content.
 */
@Serializable
class BackendProcessingOptionsDTO(
    @SerialName("version") var version: String? = null,
    @SerialName("defaults") var defaults: Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>? = null,
    @SerialName("schemes") var schemes: Map<String, Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>>? = null,
    @SerialName("behavior") var behavior: List<String>? = null,
    @SerialName("features") var features: List<String>? = null,
    @SerialName("aidConstraints") var aidConstraints: BackendProcessingOptionsAidConstraintsDto? = null,
    @SerialName("blockedTransactionTypes") var blockedTransactionTypes: Map<String, Set<String>>? = null
) {
    /**
     * noCvmLimit needs BigDecimalSerializer because kotlinx.serialization has no built-in
     * serializer for BigDecimal.
     */
    @Serializable
    data class BackendProcessingOptionsSchemeDTO(
        @SerialName("status") var status: String? = null,
        @SerialName("fallback") var fallback: BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeFallbackDTO? = null,
        @SerialName("cvm") var cvm: String? = null,
        @SerialName("isCoBrandingSupported") var isCoBrandingSupported: Boolean? = null,
        @SerialName("noCvmLimit") @Serializable(with = BigDecimalSerializer::class) var noCvmLimit: BigDecimal? = null
    )

    /**
     * requiredRetries decodes to 0 when absent, so a missing value and an explicit 0 look the same
     * to callers.
     */
    @Serializable
    data class BackendProcessingOptionsSchemeFallbackDTO(
        @SerialName("status") var status: String? = null,
        @SerialName("requiredRetries") var requiredRetries: Int = 0
    )

    /**
     * Either list is null when its key is missing, and an empty list when the JSON array is empty.
     */
    @Serializable
    data class BackendProcessingOptionsAidConstraintsDto(
        @SerialName("preferred") var preferred: List<BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto>? = null,
        @SerialName("standard") var standard: List<BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto>? = null
    )

    /**
     * priority decodes to 0 when absent, just like an explicit 0; aid is null when absent.
     */
    @Serializable
    data class BackendProcessingOptionsAidConstraintsEntryDto(
        @SerialName("aid") var aid: String? = null,
        @SerialName("priority") var priority: Int = 0
    )
}
