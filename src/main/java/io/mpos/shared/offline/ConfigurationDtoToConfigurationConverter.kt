/*
 * Each call builds a new OfflineConfiguration; merchant details are copied field by field, while
 * processing options and whitelist readers go through DTOConversionHelper.
 */
package io.mpos.shared.offline

import io.mpos.shared.offline.dto.LocalConfigurationDto
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.provider.configuration.MerchantDetails
import io.mpos.shared.provider.configuration.OfflineConfiguration

/**
 * Turns a stored configuration DTO back into an offline configuration. Sections missing from the
 * DTO stay unset.
 */
class ConfigurationDtoToConfigurationConverter(
    private val dtoConversionHelper: DTOConversionHelper,
) {

    fun createConfiguration(dto: LocalConfigurationDto): Configuration =
        OfflineConfiguration().apply {
            // A null section gives null merchantDetails, not an empty MerchantDetails.
            merchantDetails = dto.merchantDetails?.let { d ->
                MerchantDetails().apply {
                    publicName = d.publicName
                    address = d.address
                    zip = d.zip
                    city = d.city
                    country = d.country
                    contact = d.contact
                    additionalInformation = d.additionalInformation
                }
            }
            // When the DTO has no processing options, the container is not assigned and keeps the
            // value OfflineConfiguration starts with.
            dto.processingOptions?.let {
                processingOptionsContainer = dtoConversionHelper.createProcessingOptionsFromProcessingOptionsDTO(it)
            }
            // Called even when whitelistReaders is null; what that gives is up to the helper.
            whitelistAccessories = dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(dto.whitelistReaders)
        }
}
