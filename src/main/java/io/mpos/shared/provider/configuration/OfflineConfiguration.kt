package io.mpos.shared.provider.configuration

/**
 * The configuration offline transactions are processed with. It counts as configured once the
 * merchant details and the processing options are both present.
 */
class OfflineConfiguration : AbstractConfiguration() {

    var merchantDetails: MerchantDetails? = null

    fun isConfigured(): Boolean = merchantDetails != null && hasProcessingOptions()

    /**
     * Takes over everything the other configuration holds.
     */
    fun setWith(configuration: Configuration) {
        if (configuration is AbstractConfiguration) {
            whitelistAccessories = configuration.whitelistAccessories
            if (configuration.hasProcessingOptions()) processingOptionsContainer = configuration.processingOptionsContainer
        }
        if (configuration is OfflineConfiguration) {
            merchantDetails = configuration.merchantDetails
        }
    }
}
