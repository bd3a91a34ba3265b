/*
 * Keeps the printer-side state of a terminal connection. Queued documents go out as Base64 chunks
 * of up to 100 bytes, one chunk per nextPrintCommand call. handleJsonData collects incoming Base64
 * chunks, which updateDisplay later forwards to the terminal chassis while also arming a 90 second
 * timeout that resets the chunk state and notifies the terminal handler. A separate
 * OFF/REQUESTED/ACTIVE state, with a 60 second escape, decides whether switchToPrinter succeeds.
 */
package app.device2

import android.os.SystemClock
import android.util.Base64
import android.util.Log
import app.device.TboxClient
import com.fasterxml.jackson.databind.JsonNode
import welvorix.sboxapp.TerminalService
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

object PrinterSupport {

    private var terminal: TerminalService? = null
    private var printerListener: TboxClient? = null

    private const val PRINT_TIMEOUT_MILLI_SECONDS = 90000
    private const val PRINTER_ACTIVE_TIMEOUT_MILLI_SECONDS = 20000
    private const val PRINTER_STATE_TIMEOUT_MILLI_SECONDS = 60000

    val isDataReady
        get() = dataReady

    private val printTimeoutTask = Runnable {
       onTimeout()
    }


    enum class PrinterState {
        OFF, REQUESTED, ACTIVE
    }

    private var state = PrinterState.OFF
    private var stateChangedAt: Long = SystemClock.elapsedRealtime()

    private var dataReady: Boolean = false

    private var pendingStream: ByteArrayInputStream? = null

    private var printing: Boolean = false
    private var printStartTime: Long = 0L

    private val pendingChunks = ArrayList<ByteArray>()

    /**
     * Null input is ignored. Flag 0 is Base64.DEFAULT, and invalid Base64 makes decode throw
     * IllegalArgumentException.
     */
    private fun addChunk(encoded: String?) {
        if (encoded == null) return
        val bytes = Base64.decode(encoded, 0) ?: return
        pendingChunks.add(bytes)
        dataReady = true
    }

    /**
     * Waits up to 10 ms for a job. ISO-8859-1 maps each char from 0 to 255 in job.parameter to the
     * byte of the same value. An empty document is dropped, and pendingStream stays null.
     */
    private fun loadDocument(printerQueue: ArrayBlockingQueue<TboxClient.PrinterCommand>) {
        val job = printerQueue.poll(10L, TimeUnit.MILLISECONDS)
        if (job == null) {
            Log.i("PrinterSupport", "nextTboxV2PrintCmd: No document to print ")
            return
        }
        val stream = ByteArrayInputStream(job.parameter.toByteArray(Charsets.ISO_8859_1))
        if (stream.available() == 0) {
            Log.i("PrinterSupport", "nextTboxV2PrintCmd: Empty document")
            return
        }
        pendingStream = stream
    }

    fun handleJsonData(data: JsonNode?) {
        val text: String = data?.asText() ?: return
        addChunk(text)
    }

    /**
     * Clears the chunk data and the printing flag, but leaves pendingStream and the
     * OFF/REQUESTED/ACTIVE state as they are.
     */
    fun reset() {
        printing = false
        dataReady = false
        pendingChunks.clear()
    }

    @Throws(IOException::class)
    fun nextPrintCommand(printerQueue: ArrayBlockingQueue<TboxClient.PrinterCommand>, hasStarted: Boolean): String? {
        Log.i("PrinterSupport", "nextTboxV2PrintCmd: docs ${printerQueue.size} ifPrinting $hasStarted")
        // With hasStarted set, data is returned only while printing is true. Without it, a new
        // chunk is refused until 20 seconds after the last one was sent.
        if (hasStarted && !printing) {
            Log.i("PrinterSupport", "nextTboxV2PrintCmd: Not Printing")
            return null
        }
        if (!hasStarted && printing && System.currentTimeMillis() - printStartTime < PRINTER_ACTIVE_TIMEOUT_MILLI_SECONDS) {
            Log.i("PrinterSupport", "nextTboxV2PrintCmd: Already printing")
            return null
        }
        printing = false
        if (pendingStream == null) {
            loadDocument(printerQueue)
        }
        val stream = pendingStream ?: return null

        // At most 100 bytes go out per call, so a 250-byte document takes three calls sending 100,
        // 100 and 50 bytes, and the third call closes the stream.
        val buffer = ByteArray(100)
        val read = stream.read(buffer)
        val encoded: String = Base64.encodeToString(buffer, 0, read, 0)
        printing = true
        printStartTime = System.currentTimeMillis()
        if (stream.available() == 0) {
            stream.close()
            pendingStream = null
            // When another document is queued, printing is cleared and the listener is told, so
            // the next call can start that document. Otherwise printing stays true.
            if (printerQueue.size > 0) {
                // Letzter Block gesendet, weitere Dokumente warten in der Queue
                printing = false
                printerListener?.onPrinterReady()
            }
        }
        return "print $encoded"
    }

    private fun onTimeout() {
        reset()
        notifyTerminal()
    }


    fun setTerminal(terminal: TerminalService?) {
        this.terminal = terminal
    }

    fun setPrinterListener(listener: TboxClient?) {
        printerListener = listener
    }

    /**
     * Forwards every collected chunk to the chassis without clearing the list, then restarts the
     * print timeout. An empty line1 leaves the Sumup state untouched.
     */
    fun updateDisplay(line1: String, line2: String, line3: String) {
        for (chunk in pendingChunks){
            terminal?.chassis?.sendBytes(chunk)
        }
        if (line1.isNotEmpty()) {
            SumupSupport.setState(TransactionState2.IDLE, line1, line2, line3)
        }
        scheduleTimeout()
        notifyTerminal()
    }

    private fun notifyTerminal() {
        terminal?.handler?.sendEmptyMessage(
            21
        )
    }

    /**
     * Removing before posting restarts the 90 second window instead of stacking timeouts. With no
     * terminal handler, nothing is scheduled.
     */
    private fun scheduleTimeout() {
        val handler = terminal?.handler ?: return
        handler.removeCallbacks(printTimeoutTask)
        handler.postDelayed(printTimeoutTask, PRINT_TIMEOUT_MILLI_SECONDS.toLong())
    }

    private fun setState(newState: PrinterState) {
        stateChangedAt = SystemClock.elapsedRealtime()
        state = newState
    }

    private val isStateTimedOut: Boolean
        get() {
            val timeout = SystemClock.elapsedRealtime() - stateChangedAt > PRINTER_STATE_TIMEOUT_MILLI_SECONDS
            Log.d("PrinterSupport", "v1PrinterStateTimeout: $timeout")
            return timeout
        }

    fun switchToPrinter(): Boolean {
        // Switching is allowed from OFF, or from any state once 60 seconds have passed since the
        // last change, such as a REQUESTED state that never got onPrinterSwitched.
        val canSwitch = state == PrinterState.OFF || isStateTimedOut
        if (canSwitch) {
            setState(PrinterState.REQUESTED)
        }
        Log.d("PrinterSupport", "switchTboxV1ToPrinter: $canSwitch")
        return canSwitch
    }

    fun onPrinterSwitched(switchedOn: Boolean) {
        Log.d("PrinterSupport", "v1PrinterSwitchedOn: $switchedOn")
        if (switchedOn) {
            setState(PrinterState.ACTIVE)
        } else {
            setState(PrinterState.OFF)
        }
    }
}
