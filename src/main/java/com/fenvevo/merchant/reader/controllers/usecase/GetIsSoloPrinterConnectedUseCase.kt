package com.fenvevo.merchant.reader.controllers.usecase

import cardreader.ConnectionType
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.helpers.BluetoothHelper
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import app.reader.listener.SoloPrinterListener
import logging.ConnectionState
import app.printer.result.PrintErrorCode
import app.printer.result.PrintResult

/**
 * Checks if the Solo printer is currently connected
 */
class GetIsSoloPrinterConnectedUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val cardReaderHelper: CardReaderHelper,
    private val bluetoothHelper: BluetoothHelper,
    private val wakeupCardReaderUseCase: WakeupCardReaderUseCase,
) {

    private companion object {
        /**
         * Duration to wait for the Solo printer check before a timeout error is returned.
         */
        private const val SOLO_PRINTER_TIMEOUT = 20_000L // 20 seconds
    }

    /**
     * A cached instance of an [PrintResult.Error] with errorCode [PrintErrorCode.INCOMPATIBLE_CARD_READER_SETUP].
     */
    private val incompatibleCardReaderSetup = PrintResult.Error(
        errorCode = PrintErrorCode.INCOMPATIBLE_CARD_READER_SETUP
    )

    /**
     * A cached instance of an [PrintResult.Error] with errorCode [PrintErrorCode.CARD_READER_UNAVAILABLE].
     */
    private val cardReaderUnavailable = PrintResult.Error(
        errorCode = PrintErrorCode.CARD_READER_UNAVAILABLE
    )

    /**
     * A cached instance of an [PrintResult.Error] with errorCode [PrintErrorCode.TIMEOUT_ERROR].
     */
    private val timeoutError = PrintResult.Error(
        errorCode = PrintErrorCode.TIMEOUT_ERROR
    )

    /**
     * A lock to prevent parallel calls to wakeup the card reader.
     */
    private val lockForWaking = Mutex()

    /**
     * A lock to prevent parallel calls to check the solo printer connection state.
     */
    internal val connectionCheckLock = Mutex()

    /**
     * Checks if the saved reader type is a Solo device, Bluetooth is enabled and the card reader
     * connection mode is Bluetooth Smart.
     *
     * @return true if so, else false
     */
    private fun isSoloOverBluetooth(): Boolean {
        val hasSavedReaderType = readerPreferencesManager.savedReaderType != null
        val isSoloReader = readerPreferencesManager.savedReaderType == Reader.Type.SOLO
        val bluetoothEnabled = bluetoothHelper.isBluetoothEnabled()
        val isBluetoothMode = cardReaderHelper.connectionMode == ConnectionType.BLUETOOTH_SMART

        return hasSavedReaderType && isSoloReader && bluetoothEnabled && isBluetoothMode
    }
    /**
     * Registers a Solo printer listener on the device and suspends until it reports a result.
     *
     * @return the result reported by the Solo printer listener.
     */
    internal suspend fun isSoloPrinterConnected(
        device: PinPlusReaderDevice
    ): PrintResult {
        return suspendCancellableCoroutine { continuation ->
            val listener = object : SoloPrinterListener {
                override fun onSoloPrinterResult(soloPrinterResult: PrintResult) {
                    // The listener may report more than once. Resuming an already completed
                    // continuation throws, so later results are only logged.
                    if (!continuation.isCompleted) {
                        continuation.resume(soloPrinterResult) {
                            // Release the device if the coroutine was cancelled before the
                            // result could be delivered
                            device.release()
                        }
                    } else {
                        ConnectionState.warn(
                            "isSoloPrinterConnected() continuation already " +
                                    "completed ... ignoring second result"
                        )
                    }
                }
            }
            device.setSoloPrinterListener(listener)
            // Any cancellation, including the timeout in invoke(), releases the device.
            continuation.invokeOnCancellation { device.release() }
        }
    }

    suspend operator fun invoke(): PrintResult {

        // If the user has onboarded his terminal not by using the Solo reader or the Bluetooth
        // is not enabled anymore, we do not even have to think about interacting with the
        // printer/card reader at all.
        if (!isSoloOverBluetooth()) {
            // Returned before any reader or printer interaction. The same cached instance is
            // returned on every such call.
            return incompatibleCardReaderSetup
        }

        // Wake up the card reader and wait for it to be ready if it is not connected, or if it
        // is connected and its device reports it is not enabled
        val isCardReaderConnected = readerCoreManager.isCardReaderConnected()
        val device = if (isCardReaderConnected) readerCoreManager.device else null
        // When connected but the device is null, no wakeup happens, and the later device lookup
        // returns cardReaderUnavailable.
        val needsWakeup = !isCardReaderConnected || device?.isEnabled == false

        if (needsWakeup) {
            // Serialises wakeups so that concurrent invocations do not wake the reader in
            // parallel.
            val wakeupResult = lockForWaking.withLock {
                wakeupCardReaderUseCase()
            }
            if (wakeupResult.isFailure) return cardReaderUnavailable
        }

        // Re-read the device after any wakeup, because the wakeup may have replaced it. A missing
        // device or one that is not a PinPlusReaderDevice cannot report printer state.
        val pinPlusDevice = readerCoreManager.device as? PinPlusReaderDevice
            ?: return cardReaderUnavailable


        // The 20 second timeout also counts time spent waiting for connectionCheckLock behind
        // another check. Timing out cancels the inner suspension, which releases the device.
        val result = withTimeoutOrNull(SOLO_PRINTER_TIMEOUT) {
            connectionCheckLock.withLock {
                isSoloPrinterConnected(pinPlusDevice)
            }
        }
        // withTimeoutOrNull yields null only on timeout, so null maps to the timeout error.
        return result ?: timeoutError
    }


}
