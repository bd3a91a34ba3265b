/*
 * Suspending check that returns whether a USB device's access is granted.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.hardware.usb.UsbDevice

internal interface CheckUsbPermissions {
    suspend operator fun invoke(device: UsbDevice): Boolean
}
