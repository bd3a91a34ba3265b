/*
 * Prints a receipt on a solo printer attached to the card reader by streaming the bytes in blocks.
 * invoke checks the connection, takes the current PinPlusReaderDevice and, under a mutex and a 20
 * second timeout, calls handleSoloPrinting. That call suspends until the listener sees an error or
 * the success that follows the last block. Each earlier success sends the next block through
 * transmitReceiptData. The stream, counters and reader are shared fields, which tearDown resets,
 * so only one job may run at a time.
 */
package com.fenvevo.merchant.reader.controllers.usecase

import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.util.InputStreamUtil
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import formatting.HexFormatter
import java.io.ByteArrayInputStream
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import app.reader.listener.SoloPrinterListener
import logging.Logger
import app.printer.result.PrintErrorCode
import app.printer.result.PrintResult

class PrintWithSoloPrinterUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val getIsSoloPrinterConnectedUseCase: GetIsSoloPrinterConnectedUseCase,
) {
    private var cardReader: PinPlusReaderDevice? = null
    private var byteInputStream: ByteArrayInputStream? = null
    /**
     * Total receipt size and bytes already handed to the reader; the pair decides the size of each
     * block and when the job is finished.
     */
    private var receiptDataLength = 0
    private var bytesTransmitted = 0
    private val cardReaderUnavailable = PrintResult.Error(errorCode = PrintErrorCode.CARD_READER_UNAVAILABLE)
    private val timeoutError = PrintResult.Error(errorCode = PrintErrorCode.TIMEOUT_ERROR)

    private val lock = Mutex()

    @Deprecated("")
    var maxBlockSize: Int = MAX_BLOCK_SIZE

    /**
     * Sends the receipt data block by block to the card reader and returns once the printer
     * reports a result or the coroutine is cancelled
     */
    private suspend fun handleSoloPrinting(receiptData: ByteArray): PrintResult {
        return suspendCancellableCoroutine { continuation ->
            val soloPrinterListener = object : SoloPrinterListener {
                override fun onSoloPrinterResult(soloPrinterResult: PrintResult) {
                    Objects.toString(soloPrinterResult)

                    // A null result means blocks remain, so the continuation is left suspended
                    // until a later callback.
                    val result = when (soloPrinterResult) {
                        is PrintResult.Error -> soloPrinterResult
                        is PrintResult.Success -> if (bytesTransmitted < receiptDataLength) {
                            // The block was sent successfully; keep sending the rest
                            // of the data
                            transmitReceiptData(false, this)
                            null
                        } else {
                            soloPrinterResult
                        }
                    }

                    result?.let {
                        resumeAndRemoveListener(it, continuation)
                    }
                }
            }
            byteInputStream = ByteArrayInputStream(receiptData)
            receiptDataLength = receiptData.size

            // This call might return even before the data is sent. So we wait for
            // onSoloPrinterResult response asynchronously
            transmitReceiptData(true, soloPrinterListener)

            // withTimeoutOrNull cancels this coroutine when time runs out, so the reader is
            // released and the shared state reset here as well.
            continuation.invokeOnCancellation {
                // could be called by timeout
                resumeAndRemoveListener(cardReaderUnavailable, continuation)
            }
        }
    }

    private fun resumeAndRemoveListener(
        soloPrinterResult: PrintResult,
        continuation: CancellableContinuation<PrintResult>,
    ) {
        // The onCancellation lambda runs tearDown if the continuation was already cancelled;
        // tearDown also runs unconditionally right after.
        continuation.resume(soloPrinterResult) {
            tearDown()
        }
        tearDown()
    }

    private fun tearDown() {
        cardReader?.release()
        receiptDataLength = 0
        bytesTransmitted = 0
        byteInputStream = null
        cardReader = null
    }

    private fun transmitReceiptData(isFirstTransmission: Boolean, listener: SoloPrinterListener) {
        // Without a reader no block is sent and the listener is never called, so the job ends only
        // by timeout or cancellation.
        if (cardReader == null) {
            Logger.e("CardReader device not set! terminating sendReceiptBinary")
            return
        }
        // The last block is clipped to what remains: for 7000 bytes and a block size of 3000, the
        // blocks are 3000, 3000 and 1000.
        var blockSize = maxBlockSize
        if (bytesTransmitted + blockSize > receiptDataLength) {
            blockSize = receiptDataLength - bytesTransmitted
        }
        bytesTransmitted += blockSize
        // Tells the reader this block completes the receipt.
        val lastTransmission = bytesTransmitted >= receiptDataLength
        // Reads from the stream in step with bytesTransmitted, so each block continues where the
        // previous one stopped.
        val dataBlock = InputStreamUtil.getBytesFromInputStream(byteInputStream, blockSize)
        cardReader?.transmit(
            receiptDataLength,
            dataBlock,
            isFirstTransmission,
            lastTransmission,
            listener,
        )
        HexFormatter.clear(dataBlock)
    }

    suspend operator fun invoke(receiptData: ByteArray): PrintResult {
        val connectionResult = getIsSoloPrinterConnectedUseCase()
        if (connectionResult is PrintResult.Error) {
            return PrintResult.Error(errorCode = connectionResult.errorCode)
        }

        // Any other device type, or no device, fails at once without taking the lock.
        val device = readerCoreManager.device as? PinPlusReaderDevice
            ?: return cardReaderUnavailable

        val result = withTimeoutOrNull(SOLO_PRINTER_TIMEOUT) {
            lock.withLock {
                // Set inside the lock so a concurrent job cannot replace the reader while blocks
                // are still being sent.
                cardReader = device
                handleSoloPrinting(receiptData)
            }
        }
        // A null result from withTimeoutOrNull means the 20 second limit ran out, so it becomes
        // TIMEOUT_ERROR.
        return result ?: timeoutError
    }

    private companion object {
        /**
         * Maximum number of bytes sent to the card reader in one block
         */
        const val MAX_BLOCK_SIZE = 3000

        /**
         * Time allowed for the whole print job, in milliseconds
         */
        private const val SOLO_PRINTER_TIMEOUT = 20_000L
    }
}
