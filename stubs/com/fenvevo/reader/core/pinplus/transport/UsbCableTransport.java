// Stand-in (stubs/): the USB cable link to the card reader, an outside device.
package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import transport.TransportListener;

/**
 * Stand-in for the USB cable link to the card reader, a device this build has no access to. The
 * link opens on the main looper after construction when a USB device is attached (else it reports
 * a fatal transport error); every message sent on an open link is reported as sent.
 */
public final class UsbCableTransport {

    private final TransportListener listener;
    private boolean ready;

    public UsbCableTransport(Context context, TransportListener listener) {
        this.listener = listener;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        boolean attached = usbManager != null && !usbManager.getDeviceList().isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (attached) {
                ready = true;
                listener.onTransportReady();
            } else {
                listener.onFatalTransportError();
            }
        });
    }

    public void send(byte[] message) {
        if (ready) {
            listener.onMessageSent();
        } else {
            listener.onFatalTransportError();
        }
    }
}
