/*
 * Connects a card reader over a USB cable and reports success only once the reader has answered a
 * device-info request. invoke first makes sure the reader payment setting is on and toggles solo
 * USB mode. It then makes up to two attempts, each limited to 30 seconds. Each attempt stores a
 * cancellable continuation in a field, registers on the event bus and drives the setup controller.
 * The subscriber methods then resume that continuation: a USB connection starts a cable scan, a
 * ready event asks a PinPlus reader for its info, and the info event ends the attempt with
 * success. Error and USB-failure events end it with failure, and after any of these outcomes the
 * instance unregisters.
 */
package com.fenvevo.merchant.reader.plugandplay

import logging.Logger
import cardreader.ConnectionType
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController
import com.fenvevo.merchant.reader.events.UsbConnectionEvent
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent
import com.fenvevo.reader.core.Devices.CardReaderDevice
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import javax.inject.Inject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBusException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConnectUSBCardReaderUseCase @Inject constructor(
    private val cardReaderSetupController: CardReaderSetupController,
    private val toggleSoloUsbModeUseCase: ToggleSoloUsbModeUseCase,
    private val enableCardReaderPaymentOptionUseCase: EnableCardReaderPaymentOptionUseCase,
    private val eventBusWrapper: EventBusWrapper
) {
    /**
     * Holds the continuation of the attempt in flight. unSubscribe clears it, so it is resumed at
     * most once and events that arrive between attempts are ignored by the null-safe calls.
     */
    private var continuation: CancellableContinuation<Result<Boolean>>? = null

    private suspend fun doConnectUSBCardReader(): Result<Boolean> {
        return suspendCancellableCoroutine { continuation ->
            this.continuation = continuation
            // Registers before calling the controller so that events raised by these calls are not
            // missed.
            subscribe()
            cardReaderSetupController.setConnectionMode(ConnectionType.CABLE)
            cardReaderSetupController.forgetSelectedReaderType()
            cardReaderSetupController.onUsbInterfaceSelected()

            // When the attempt is cancelled, for example by the timeout in invoke, this
            // unregisters so that late events cannot reach a finished attempt.
            this.continuation?.invokeOnCancellation {
                unSubscribe()
            }
        }
    }

    private fun resumeAndUnsubscribe(result: Result<Boolean>) {
        continuation?.resume(result, ResumeCancelHandler)
        unSubscribe()
    }

    private fun sendGetDeviceInfoCommand(cardReader: CardReaderDevice) {
        // Only PinPlus readers are asked for device info. Any other reader ends the attempt with a
        // failure.
        if (cardReader is PinPlusReaderDevice) {
            cardReader.requestDeviceInfo()
        } else {
            Logger.log("Card reader is not a PinPlusReaderDevice")
            continuation?.resume(Result.failure(Exception("Card reader is not a PinPlusReaderDevice")), ResumeCancelHandler)
            unSubscribe()
        }
    }

    private fun startDeviceScan() {
        cardReaderSetupController.startDeviceScan(ConnectionType.CABLE, false)
    }

    private fun subscribe() {
        // A registration or unregistration error, such as registering twice, is only logged, so
        // the attempt still proceeds.
        try {
            eventBusWrapper.register(this)
        } catch (ee: EventBusException) {
            Logger.log("Failed to register event bus: ${ee.message}")
        }
    }

    private fun unSubscribe() {
        try {
            eventBusWrapper.unregister(this)
        } catch (ee: EventBusException) {
            Logger.log("Failed to unregister event bus: ${ee.message}")
        }
        continuation = null
    }

    suspend operator fun invoke(): Result<Boolean> {
        // If the payment option cannot be enabled, no USB attempt is made.
        if (!enableCardReaderPaymentOptionUseCase.invoke()) {
            return Result.failure(Exception("Failed to enable card reader payment option"))
        }
        toggleSoloUsbModeUseCase.invoke()
        // Try up to 2 times.
        repeat(MAX_CONNECTION_ATTEMPTS) {
            // A timeout gives null instead of throwing, so it counts as a failed attempt. For
            // example, if the first attempt times out after 30000 ms and the second receives
            // device info, invoke returns success. If both fail, invoke returns "Exceeded max
            // connection attempts".
            val connectionResult = withTimeoutOrNull(CONNECTION_TIMEOUT) {
                doConnectUSBCardReader()
            }
            if (connectionResult != null && connectionResult.isSuccess) {
                return connectionResult
            }
            // Clears the stale registration and continuation after a failed or timed-out attempt,
            // before the next attempt registers again.
            unSubscribe()
        }
        return Result.failure(Exception("Exceeded max connection attempts"))
    }

    /**
     * Subscribers are delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderError(event: CardReaderErrorEvent) {
        continuation?.resume(Result.failure(Exception("Card reader error")), ResumeCancelHandler)
        unSubscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderReady(event: CardReaderReadyEvent) {
        sendGetDeviceInfoCommand(event.device)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoReceived(event: CardReaderDeviceInfoEvent) {
        continuation?.resume(Result.success(true), ResumeCancelHandler)
        unSubscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUSBConnectionEvent(event: UsbConnectionEvent) {
        // A live USB link starts a cable scan. The outcome arrives later as a ready event or an
        // error event.
        startDeviceScan()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUSBConnectionFailedEvent(event: UsbConnectionFailedEvent) {
        continuation?.resume(Result.failure(Exception("Solo USB connection failed")), ResumeCancelHandler)
        unSubscribe()
    }

    private companion object {
        const val CONNECTION_TIMEOUT = 30000L // 30 seconds
        const val MAX_CONNECTION_ATTEMPTS = 2
    }

    /**
     * Passed as the onCancellation handler to resume, which calls it if the attempt was already
     * cancelled when the result came in.
     */
    private object ResumeCancelHandler: Function1<Throwable,Unit> {
        override fun invoke(it: Throwable) {
            it.message
        }
    }
}
