/*
 * Reacts to Solo reader USB attach and detach events by checking gates, then connecting and
 * showing toasts. Both event handlers require two feature flags and the register app config.
 * startSoloUsbConnection also needs soloUsbIdentifier eligibility. It then checks USB permission
 * on a background scope, runs the connect use case and maps its Result to a success or failure
 * toast. isSolo only compares vendor and product IDs and is not gated.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.hardware.usb.UsbDevice
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.featureflag.FeatureUtils
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class UsbPlugAndPlayController @Inject constructor(
    private val featureUtils: FeatureUtils,
    private val configProvider: ConfigProvider,
    private val soloUsbIdentifier: SoloUsbIdentifier,
    private val toastHelper: UsbPlugAndPlayToastHelper,
    private val connectUSBCardReaderUseCase: ConnectUSBCardReaderUseCase,
    private val checkUsbPermissionsUseCase: CheckUsbPermissionsUseCase,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
) : UsbPlugAndPlay {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or its other jobs, so later
     * USB events can still launch work.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatcherProvider.io)

    private fun isSoloPlugAndPlayEnabled(): Boolean {
        val isSoloPlugAndPlayFlagEnabled =
            featureUtils.isFeatureEnabled("Solo Plug and Play")
        val isSoloOverUsbFeatureFlagEnabled =
            featureUtils.isFeatureEnabled("Solo over USB")
        val isRegisterApp = configProvider.isRegisterApp()

        // All three must be true; any single false disables plug-and-play for both connection and
        // disconnection handling.
        return isSoloPlugAndPlayFlagEnabled && isSoloOverUsbFeatureFlagEnabled && isRegisterApp
    }

    /**
     * Any failed Result gives the failure toast, whatever its exception; the success value is not
     * inspected.
     */
    private suspend fun showUserNotification(result: Result<Any?>) {
        if (result.isSuccess) {
            toastHelper.showToast(UsbPlugAndPlayToastHelper.ConnectionState.USB_CONNECTION_SUCCESSFUL)
        } else {
            toastHelper.showToast(UsbPlugAndPlayToastHelper.ConnectionState.USB_CONNECTION_FAILED)
        }
    }

    override fun handleSoloUsbDisconnection(usbDevice: UsbDevice) {
        if (!isSoloPlugAndPlayEnabled()) {
            return
        }

        // Launching on the IO scope is enough here because showToast switches to the main
        // dispatcher itself.
        coroutineScope.launch {
            toastHelper.showToast(UsbPlugAndPlayToastHelper.ConnectionState.USB_DISCONNECTED)
        }
    }

    override fun isSolo(usbDevice: UsbDevice): Boolean {
        return soloUsbIdentifier.isSoloVendorAndProductId(usbDevice)
    }

    override fun startSoloUsbConnection(usbDevice: UsbDevice) {
        Objects.toString(usbDevice)
        if (!isSoloPlugAndPlayEnabled()) {
            return
        }

        // Eligibility is checked synchronously before any coroutine starts, so an ineligible
        // attach creates no background work.
        if (!soloUsbIdentifier.isEligibleToConnect()) {
            return
        }

        coroutineScope.launch {
            val isUsbPermissionGranted = checkUsbPermissionsUseCase(usbDevice)
            // A denied permission ends the job silently, with no toast and no connection attempt.
            if (!isUsbPermissionGranted) return@launch
            val connectionResult = connectUSBCardReaderUseCase()
            showUserNotification(connectionResult)
        }
    }
}
