package com.fenvevo.merchant.reader.helpers

import android.content.Context
import android.hardware.usb.UsbManager
import javax.inject.Inject

/**
 * Looks at the USB devices attached to this device.
 */
class SoloUsbIdentifier @Inject constructor(private val context: Context) {

    fun isAnyUsbDeviceConnected(): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return false
        return usbManager.deviceList.isNotEmpty()
    }
}
