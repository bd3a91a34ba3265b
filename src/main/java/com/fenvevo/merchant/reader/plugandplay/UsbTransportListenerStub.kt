/*
 * Adapts TransportListener to a three-method UsbTransportCallback, forwarding the sent, ready and
 * error events to an optional callback. Receive, sleep, disconnect and timeout events are not
 * forwarded. Both onTransportError and onFatalTransportError map to onError. While callback is
 * null every event is dropped, which is how ToggleSoloUsbModeUseCase detaches.
 */
package com.fenvevo.merchant.reader.plugandplay

import transport.TransportListener
import formatting.format

internal class UsbTransportListenerStub : TransportListener {
    interface UsbTransportCallback {
        fun onMessageSent()
        fun onError()
        fun onTransportReady()
    }

    /**
     * Set and cleared by ToggleSoloUsbModeUseCase; a null value silences all forwarding.
     */
    var callback: UsbTransportCallback? = null
    override fun onMessageSent() {
        callback?.onMessageSent()
    }

    override fun onReceive(bytes: ByteArray) {
        bytes.format()
    }

    override fun onReaderSleeping(isSleeping: Boolean) {
    }

    override fun onTransportDisconnected() {
    }

    override fun onTransportReady() {
        callback?.onTransportReady()
    }

    fun onTransportError() {
        callback?.onError()
    }

    override fun onFatalTransportError() {
        callback?.onError()
    }

    override fun installInitTimeout() {
    }

    override fun cancelInitTimeout() {
    }
}
