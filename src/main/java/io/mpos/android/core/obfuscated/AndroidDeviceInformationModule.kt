/*
 * Supplies the DeviceInformation dependency by building a new AndroidDeviceInformation from the
 * stored context on each call.
 */
package io.mpos.android.core.obfuscated

import android.content.Context

import io.mpos.android.shared.AndroidDeviceInformation
import io.mpos.platform.DeviceInformation
import io.mpos.shared.provider.di.module.DeviceInformationModule

class AndroidDeviceInformationModule(private val context: Context) : DeviceInformationModule() {

    override fun deviceInformation(): DeviceInformation {
        return AndroidDeviceInformation(context)
    }

}
