/*
 * Sends a single USB-mode toggle command, carrying the device locale, to the reader over a USB
 * cable transport, and suspends until the send succeeds or fails. invoke registers a callback on a
 * UsbTransportListenerStub and then builds UsbCableTransport. It sends the command once
 * onTransportReady fires, and resumes with true on onMessageSent or false on onError. The callback
 * is detached after resuming or on cancellation, so later transport events reach nothing.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.content.Context
import com.fenvevo.reader.core.pinplus.transport.UsbCableTransport
import logging.Logger
import formatting.format
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine

internal class ToggleSoloUsbModeUseCase @Inject constructor(private val context: Context) {

    /**
     * Rebuilt on every read from the current default locale; for example, language "en" with
     * country "UK" gives the UTF-8 bytes of "TOGGLE_USB:lang=en-GB".
     */
    val toggleUSbCommand: ByteArray
        get() {
            val currentLocale = Locale.getDefault()
            // GB, not UK, is the ISO 3166 country code, so a UK country is rewritten before
            // building the tag.
            val fixedCountry = if (currentLocale.country == "UK") "GB" else currentLocale.country
            val language = "${currentLocale.language}-$fixedCountry"

            val bytes = ("TOGGLE_USB:lang=$language").toByteArray(Charsets.UTF_8)
            bytes.format()
            return bytes
        }

    suspend operator fun invoke(): Boolean = suspendCancellableCoroutine { cont ->
        val stub = UsbTransportListenerStub()
        var usbCableTransport: UsbCableTransport? = null
        val listener = object : UsbTransportListenerStub.UsbTransportCallback {
            val onCancelLogMsg = "Failed to resume with result because coroutine was cancelled"
            override fun onMessageSent() {
                cont.resume(true) { Logger.log(onCancelLogMsg) }
                removeCallback()
            }

            override fun onError() {
                cont.resume(false) { Logger.log(onCancelLogMsg) }
                removeCallback()
            }

            override fun onTransportReady() {
                // The transport is only assigned after the callback is registered, so a ready
                // event that arrives while it is still null is dropped by the safe call.
                usbCableTransport?.send(toggleUSbCommand)
            }

            fun removeCallback() {
                stub.callback = null
            }
        }
        stub.callback = listener
        usbCableTransport = UsbCableTransport(context, stub)
        cont.invokeOnCancellation { listener.removeCallback() }
    }
}
