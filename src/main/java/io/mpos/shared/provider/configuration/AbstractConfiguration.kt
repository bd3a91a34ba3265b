package io.mpos.shared.provider.configuration

import io.mpos.accessories.Accessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.provider.WhitelistAccessory

/**
 * Holds the processing options and the whitelisted accessories, however they were obtained.
 * Reading the processing options before they were set throws.
 */
abstract class AbstractConfiguration : Configuration {

    override lateinit var processingOptionsContainer: ProcessingOptionsContainer

    var whitelistAccessories: Set<WhitelistAccessory> = emptySet()

    fun hasProcessingOptions(): Boolean = this::processingOptionsContainer.isInitialized

    /**
     * The whitelist entries with the accessory's serial number; when there is none, the second
     * value holds an ACCESSORY_NOT_WHITELISTED error.
     */
    fun getWhitelistAccessoryForAccessory(accessory: Accessory): Pair<Set<WhitelistAccessory>, MposError?> {
        val serialNumber = accessory.accessoryDetails?.serialNumber
        val matches = whitelistAccessories.filter { it.serialNumber == serialNumber }.toSet()
        val error = if (matches.isEmpty())
            DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Accessory $serialNumber is not whitelisted for this merchant")
        else null
        return Pair(matches, error)
    }
}
