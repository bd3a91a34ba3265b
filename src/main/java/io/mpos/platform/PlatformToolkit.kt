package io.mpos.platform

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters

/**
 * What the SDK needs from the platform it runs on: device information, an event thread, assets,
 * localization, images, a database driver, text-to-speech, and building accessories from their
 * parameters.
 */
interface PlatformToolkit {

    val deviceInformation: DeviceInformation

    val eventDispatcher: EventDispatcher

    val assetsLoader: AssetsLoader

    val localizationToolbox: SettableLocalizationToolbox

    fun createAccessory(accessoryParameters: AccessoryParameters): Accessory

    fun getImageHelper(): AbstractImageHelper

    fun getSqlDriverFactory(): SqlDriverFactory

    /**
     * @return null when the platform offers no text-to-speech
     */
    fun getTextToSpeechProxy(): TextToSpeechProxy?

    fun isDebugBuild(): Boolean
}
