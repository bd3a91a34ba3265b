/*
 * Checks that an attached USB device is a Solo reader and gets permission for it. The result goes
 * out on the event bus as a UsbConnectionEvent or as a UsbConnectionFailedEvent with a reason. The
 * device field is read again from ReaderOSUtils at construction, in discover and in
 * isPermissionGranted. Permission is checked on an IO coroutine, so discover returns before any
 * result is posted.
 */
package com.fenvevo.merchant.reader.controllers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.events.UsbConnectionEvent
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions
import com.fenvevo.merchant.reader.util.ReaderOSUtils
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.ReaderLog

open class UsbDiscoveryController @Inject constructor(
    private val context: Context,
    private val usbManager: UsbManager,
    private val eventBusWrapper: EventBusWrapper,
    private val readerOsUtils: ReaderOSUtils,
    private val soloUsbIdentifier: SoloUsbIdentifier,
    private val checkUsbPermissionsUseCase: CheckUsbPermissions,
    dispatcherProvider: CoroutinesDispatcherProvider,
) {
    var device: UsbDevice? = null

    private val coroutineScope = CoroutineScope(Job() + dispatcherProvider.io)

    init {
        device = readerOsUtils.retrieveConnectedUsbDevice(context)
    }

    /**
     * Does nothing and posts no event when device is null. Otherwise the event is posted from the
     * IO coroutine, not from the caller's thread.
     */
    private fun handleUsbPermission() {
        device?.let { device ->
            coroutineScope.launch {
                if (checkUsbPermissionsUseCase(device)) {
                    eventBusWrapper.postEvent(UsbConnectionEvent())
                } else {
                    eventBusWrapper.postEvent(UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.PERMISSION_DENIED))
                }
            }
        }
    }

    /**
     * Checks run in order: no USB device posts NO_USB_DEVICE, a non-Solo device posts
     * NO_SOLO_USB_DEVICE, and only after both pass is permission requested.
     */
    fun discover() {
        device = readerOsUtils.retrieveConnectedUsbDevice(context)

        if (!soloUsbIdentifier.isAnyUsbDeviceConnected()) {
            eventBusWrapper.postEvent(UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.NO_USB_DEVICE))
            return
        }

        if (!soloUsbIdentifier.isEligibleToConnect()) {
            ReaderLog.log("UsbDevice plugged in is not Solo")
            eventBusWrapper.postEvent(UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.NO_SOLO_USB_DEVICE))
            return
        }

        handleUsbPermission()
    }

    /**
     * Returns false without changing the device field when nothing is connected. Otherwise it
     * refreshes device before asking UsbManager.
     */
    fun isPermissionGranted(): Boolean {
        if (!soloUsbIdentifier.isAnyUsbDeviceConnected()) {
            return false
        }

        device = readerOsUtils.retrieveConnectedUsbDevice(context)
        return usbManager.hasPermission(device)
    }
}
