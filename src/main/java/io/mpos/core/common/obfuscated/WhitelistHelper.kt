package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.mock.MockConfiguration
import io.mpos.provider.Provider
import io.mpos.shared.provider.WhitelistAccessory
import java.util.EnumSet

/**
 * Keeps the accessories the mock gateway has provisioned for the provider and answers the
 * whitelist for them: all of them when the mock is set to whitelist, none otherwise.
 */
class WhitelistHelper(@Suppress("UNUSED_PARAMETER") provider: Provider) {

    private val serialNumbers = linkedSetOf<String>()

    fun addAccessory(accessory: Accessory) {
        accessory.accessoryDetails?.serialNumber?.let { serialNumbers.add(it) }
    }

    fun createWhitelist(behavior: MockConfiguration.WhitelistBehavior?): Set<WhitelistAccessory> =
        if (behavior != MockConfiguration.WhitelistBehavior.WHITELISTED) emptySet()
        else serialNumbers.mapTo(linkedSetOf()) { serial ->
            WhitelistAccessory().apply {
                identifier = serial
                serialNumber = serial
                encryptionStatus = WhitelistAccessory.EncryptionStatus.OK
                updateStatus = WhitelistAccessory.UpdateStatus.OK
                requiredEncryption = EnumSet.noneOf(WhitelistAccessory.RequiredEncryption::class.java)
            }
        }
}
