/*
 * Merchant details are written only for an OfflineConfiguration, whitelist readers only for an
 * AbstractConfiguration, otherwise both are null. Enum values are stored by name(), and
 * processing-option maps keyed by scheme or source become maps keyed by those names.
 */
package io.mpos.shared.offline

import io.mpos.shared.offline.dto.LocalConfigurationDto
import io.mpos.shared.processors.payworks.services.offline.dto.BackendConfigurationMerchantDetailsDTO
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDetailsDTO
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.provider.configuration.AbstractConfiguration
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.provider.configuration.OfflineConfiguration
import io.mpos.core.common.obfuscated.AidConstraints

/**
 * Turns a configuration into the DTO it is stored as, in the shape the backend sends it, so that
 * ConfigurationDtoToConfigurationConverter reads it back. Sections the configuration lacks stay
 * null.
 */
class ConfigurationToConfigurationDtoConverter(
    private val dtoConversionHelper: DTOConversionHelper,
) {

    /**
     * Processing options are null only when an AbstractConfiguration reports none; any other
     * configuration, including one that is not an AbstractConfiguration, has its container
     * converted.
     */
    fun createConfigurationDto(configuration: Configuration): LocalConfigurationDto {
        val abstractConfiguration = configuration as? AbstractConfiguration
        // The safe casts give null for other types instead of throwing, so a plain Configuration
        // yields a DTO with null merchant details and whitelist readers.
        return LocalConfigurationDto(
            merchantDetails = (configuration as? OfflineConfiguration)?.merchantDetails?.let {
                // Arguments are positional, so their order must follow the DTO constructor's
                // parameter order.
                BackendConfigurationMerchantDetailsDTO(it.publicName, it.address, it.zip, it.city, it.country, it.contact, it.additionalInformation)
            },
            processingOptions = if (abstractConfiguration?.hasProcessingOptions() == false) null
                else createProcessingOptionsDto(configuration.processingOptionsContainer),
            whitelistReaders = abstractConfiguration?.whitelistAccessories?.map(::createWhitelistReaderDto),
        )
    }

    /**
     * Each enum key and value is written by name(), so renaming a constant changes the stored
     * text; blocked transaction types become a set of names per scheme.
     */
    private fun createProcessingOptionsDto(container: ProcessingOptionsContainer) =
        BackendProcessingOptionsDTO(
            defaults = createOptionsDto(container.defaults),
            schemes = container.schemes.entries.associate { (scheme, options) -> scheme.name to createOptionsDto(options) },
            behavior = container.accessoryBehaviors.map { it.name },
            features = container.features.map { it.name },
            aidConstraints = BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsDto(
                createAidEntries(container.aidConstraints.preferredPriorities),
                createAidEntries(container.aidConstraints.standardPriorities),
            ),
            blockedTransactionTypes = container.blockedTransactionTypes.entries.associate { (scheme, types) ->
                scheme.name to types.map { it.name }.toSet()
            },
        )

    /**
     * Serves both the defaults and each scheme: every entry's enum key becomes its name, e.g. a
     * key X becomes "X"; null status, fallback status and cvm become null, yet the fallback DTO is
     * always created.
     */
    private fun createOptionsDto(options: Map<out Enum<*>, ProcessingOptions>) =
        options.entries.associate { (source, o) ->
            source.name to BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO(
                status = o.status?.name,
                fallback = BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeFallbackDTO(o.fallbackStatus?.name, o.fallbackRequiredRetries),
                cvm = o.cvm?.name,
                isCoBrandingSupported = o.isCoBrandingSupported,
                noCvmLimit = o.noCvmLimit,
            )
        }

    /**
     * Keeps the list order and each aid with its priority.
     */
    private fun createAidEntries(entries: List<AidConstraints.Entry>) =
        entries.map { BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto(it.aid, it.priority) }

    /**
     * The details DTO is always built; null enums stay null, and terminalId becomes a one-entry
     * map under "default", e.g. T1 gives {default=T1}, or null when absent.
     */
    private fun createWhitelistReaderDto(accessory: WhitelistAccessory) =
        BackendWhitelistReaderDTO(
            identifier = accessory.identifier,
            details = BackendWhitelistReaderDetailsDTO(
                serialNo = accessory.serialNumber,
                configVersion = accessory.configurationVersion,
                softwareVersion = accessory.softwareVersion,
                firmwareVersion = accessory.firmwareVersion,
                terminalIds = accessory.terminalId?.let { mapOf("default" to it) },
                encryptionStatus = accessory.encryptionStatus?.name,
                updateStatus = accessory.updateStatus?.name,
                requiredEncryption = accessory.requiredEncryption?.map { it.name },
            ),
        )
}
