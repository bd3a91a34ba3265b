/*
 * Triggers a USB power cycle by writing "1" to a fixed sysfs node. This happens only in the
 * register app and only when no USB device is attached. runUsbPowerCycle checks eligibility first,
 * opens a writer through getFileWriter, then writes and flushes. It returns true only if those
 * steps finish without an IOException. An IOException is printed and yields false.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.content.Context
import android.hardware.usb.UsbManager
import com.fenvevo.base.common.config.ConfigProvider
import powercycle.PowerCycleRunner
import java.io.File
import java.io.FileWriter
import java.io.IOException
import javax.inject.Inject

internal class UsbPowerCycleManager @Inject constructor(
    private val context: Context,
    private val configProvider: ConfigProvider,
) : PowerCycleRunner {
    private companion object {
        @Deprecated("Will be removed with the removal of usbPowerCycle() fallback")
        const val POWER_CYCLE_PD_FILE_PATH =
            "/sys/devices/platform/soc@0/30800000.bus/30a30000.i2c/i2c-1/1-0008/power_cycle_pd"

        @Deprecated("Will be removed with the removal of usbPowerCycle() fallback")
        const val CONTENT_TO_WRITE = "1"
    }

    /**
     * Returns false both when the device is ineligible and when the write fails, so callers cannot
     * tell these cases apart.
     */
    override fun runUsbPowerCycle(): Boolean {
        if (!isPowerCycleEligible()) return false
        var isPowerCycled = false
        try {
            val fileWriter = getFileWriter(File(POWER_CYCLE_PD_FILE_PATH))
            // use closes the writer even if write or flush throws; the flag is set only after
            // flush, so any failure leaves it false.
            fileWriter.use { writer ->
                writer.write(CONTENT_TO_WRITE)
                writer.flush()
                isPowerCycled = true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return isPowerCycled
    }

    /**
     * Opening the node is a separate method that declares IOException for Java callers; it throws
     * if the path cannot be opened for writing.
     */
    @Throws(IOException::class)
    fun getFileWriter(file: File): FileWriter = FileWriter(file)

    private fun isPowerCycleEligible(): Boolean {
        if (!configProvider.isRegisterApp()) {
            return false
        }

        // Any attached USB device, not only a Solo reader, blocks the power cycle.
        if (isUsbDeviceConnected()) {
            return false
        }
        return true
    }

    private fun isUsbDeviceConnected(): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // deviceList maps device names to attached devices; an empty map means nothing is
        // attached.
        val deviceList = usbManager.deviceList
        return deviceList.isNotEmpty()
    }
}
