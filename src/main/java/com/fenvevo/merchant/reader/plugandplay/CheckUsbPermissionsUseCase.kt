/*
 * Finds out whether the app may use a USB device, asking the user through UsbManager when needed
 * and suspending until a broadcast answers or thirty seconds pass. invoke stores the device,
 * manager and continuation in fields that the receiver and handlePermissionResult read later, so
 * an instance holds state for one check at a time. With no USB device connected the result is
 * false at once, and with permission already held it is true. Otherwise the receiver is
 * registered, a request carrying a broadcast PendingIntent is sent, and the broadcast result
 * resumes the caller.
 */
package com.fenvevo.merchant.reader.plugandplay

import logging.logDebug
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import javax.inject.Inject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

@Suppress("BlockingMethodInNonBlockingContext")
internal class CheckUsbPermissionsUseCase @Inject constructor(
    private val context: Context,
    private val soloUsbIdentifier: SoloUsbIdentifier,
) : CheckUsbPermissions {

    /**
     * These are set inside invoke before any broadcast can arrive; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var continuation: CancellableContinuation<Boolean>
    private lateinit var usbDevice: UsbDevice
    private lateinit var usbManager: UsbManager

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts with any other action are ignored and leave the caller suspended.
            if (ACTION_USB_PERMISSION == intent.action) {
                val permissionGranted =
                    intent.getBooleanExtra(android.hardware.usb.UsbManager.EXTRA_PERMISSION_GRANTED, false)

                handlePermissionResult(permissionGranted)
            }
        }
    }

    private fun handlePermissionResult(
        permissionGranted: Boolean,
    ) {
        // The result is true if either the manager's hasPermission or the broadcast extra says
        // granted.
        val isGranted = isPermissionGranted(usbDevice) || permissionGranted
        // Unregistering before resuming means no further broadcast reaches this instance for the
        // finished request.
        unregister()
        continuation.resume(isGranted, {})
    }

    private fun isPermissionGranted(usbDevice: UsbDevice) =
        usbManager.hasPermission(usbDevice)

    private fun requestForUsbPermissions(device: UsbDevice) {
        register()

        val permissionIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(ACTION_USB_PERMISSION),
            PendingIntent.FLAG_IMMUTABLE,
        )
        usbManager.requestPermission(device, permissionIntent)
    }

    private fun register() {
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        context.registerReceiver(usbReceiver, filter)
    }

    /**
     * Android throws IllegalArgumentException if the receiver is not registered when this runs.
     */
    internal fun unregister() {
        context.unregisterReceiver(usbReceiver)
    }

    override suspend operator fun invoke(device: UsbDevice): Boolean {
        usbDevice = device
        // A timed-out permission request counts as not granted
        return withTimeoutOrNull(REQUEST_USB_PERMISSIONS_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine { continuation ->
                this@CheckUsbPermissionsUseCase.continuation = continuation
                usbManager =
                    context.getSystemService(Context.USB_SERVICE) as android.hardware.usb.UsbManager

                val isUsbDeviceConnected = soloUsbIdentifier.isAnyUsbDeviceConnected()

                if (!isUsbDeviceConnected) {
                    // The lambda only logs if the coroutine was already cancelled when resuming.
                    continuation.resume(false) {
                        logDebug(message = "Coroutine cancelled")
                    }
                } else if (!isPermissionGranted(device)) {
                    requestForUsbPermissions(device)
                    // Cancellation, including the timeout, unregisters the receiver so a late
                    // broadcast cannot reach handlePermissionResult.
                    continuation.invokeOnCancellation {
                        unregister()
                    }
                } else {
                    continuation.resume(true) {
                        logDebug(message = "Coroutine cancelled")
                    }
                }
            }
        } ?: false
    }

    private companion object {
        const val ACTION_USB_PERMISSION = "com.fenvevo.merchant.USB_PERMISSION"
        /**
         * 30,000 ms, that is thirty seconds for the user to answer.
         */
        const val REQUEST_USB_PERMISSIONS_TIMEOUT_MILLIS = 30000L
    }
}
