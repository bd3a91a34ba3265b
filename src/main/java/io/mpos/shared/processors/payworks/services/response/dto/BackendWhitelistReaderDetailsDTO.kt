/*
 * Holds reader details decoded with kotlinx.serialization; three fields reuse
 * BackendWhitelistReaderRequiredEntitiesDTO for required software, configuration and firmware.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding still succeeds when a key is absent, and callers
 * must null-check each field.
 */
@Serializable
data class BackendWhitelistReaderDetailsDTO(
    var serialNo: String? = null,
    var hardwareRevision: String? = null,
    var configVersion: String? = null,
    var softwareVersion: String? = null,
    var firmwareVersion: String? = null,
    var transactionCounter: String? = null,
    var terminalIds: Map<String, String>? = null,
    var requiredSoftware: BackendWhitelistReaderRequiredEntitiesDTO? = null,
    var requiredConfiguration: BackendWhitelistReaderRequiredEntitiesDTO? = null,
    var requiredFirmware: BackendWhitelistReaderRequiredEntitiesDTO? = null,
    var encryptionStatus: String? = null,
    var updateStatus: String? = null,
    var requiredEncryption: List<String>? = null,
)
