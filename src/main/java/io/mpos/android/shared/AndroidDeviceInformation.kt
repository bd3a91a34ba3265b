package io.mpos.android.shared

import android.content.Context
import android.os.Build
import android.provider.Settings
import io.mpos.android.core.obfuscated.AndroidSdkInformation
import io.mpos.platform.DeviceInformation
import io.mpos.platform.SdkInformation
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Device facts read once from the Android system when constructed.
 */
class AndroidDeviceInformation(context: Context) : DeviceInformation {

    // ANDROID_ID can come back null, so a fixed placeholder keeps the identifier non-null.
    private val deviceIdentifier: String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "NoAndroidId"
    private val version: String = Build.VERSION.RELEASE
    private val locale: Locale = context.resources.configuration.locale
    private val sdkInformation: SdkInformation = AndroidSdkInformation()
    private val manufacturer: String = Build.MANUFACTURER
    private val deviceName: String = Build.PRODUCT

    override fun getManufacturer(): String = manufacturer

    override fun getDeviceIdentifier(): String = deviceIdentifier

    override fun getLocale(): Locale = locale

    override fun getDeviceName(): String = deviceName

    // A new instance on every call, because SimpleDateFormat is not thread-safe.
    override fun getISO8601DateFormat(): DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)

    override fun getVersion(): String = version

    override fun getOperatingSystem(): DeviceInformation.OperatingSystem = DeviceInformation.OperatingSystem.ANDROID

    override fun getSdkInformation(): SdkInformation = sdkInformation
}
