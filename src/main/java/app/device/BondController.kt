/*
 * Pairs with a device found by Bluetooth discovery and reports the result once. startBonding
 * stores the wanted serial and both listeners, starts discovery through BluetoothDiscovery under
 * one source name and arms a 60-second timeout on the main looper. onDiscoveryEvent picks the
 * first found device whose name matches the serial, stops discovery for this source and calls
 * createBond, then follows bond state changes for that address. stopBonding is the one exit for
 * timeout, cancel, refusal, success and failure.
 */
package app.device

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.EnumSet

/**
 * Pairs the payment terminal: discovers the device whose name matches the terminal serial, bonds
 * with it and reports the result once. Gives up after 60 seconds.
 */
object BondController : BluetoothDiscovery.DiscoveryListener {
    private const val SOURCE = "bond-controller"
    private const val TIMEOUT_MS = 60000L

    interface BondProgressListener {
        fun onBondProgress(header: String, msg: String)
    }

    interface BondCompletionListener {
        fun onBondCompleted(ok: Boolean, msg: String)
    }

    private var serial: String? = null
    private var progress: BondProgressListener? = null
    private var completion: BondCompletionListener? = null
    private var device: BluetoothDevice? = null
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { stopBonding(false, "Zeitüberschreitung beim Koppeln") }

    /** Removes the bond of a device through the hidden platform call. */
    fun removeBond(device: BluetoothDevice): Boolean = try {
        // The call goes through reflection; a missing method or a failing call is logged and
        // yields false.
        device.javaClass.getMethod("removeBond").invoke(device) as Boolean
    } catch (e: Exception) {
        Log.e("BondController", "removeBond", e)
        false
    }

    fun startBonding(serial: String, progress: BondProgressListener, completion: BondCompletionListener) {
        // Any bonding still running ends first, and its completion listener hears false with
        // "restart".
        stopBonding(false, "restart")
        this.serial = serial
        this.progress = progress
        this.completion = completion
        progress.onBondProgress("Koppeln", "Suche Terminal $serial")
        BluetoothDiscovery.startListening(SOURCE, EnumSet.of(BluetoothDiscovery.DiscoveryFilterType.BLUETOOTH), this)
        BluetoothDiscovery.setListenerDiscovery(SOURCE, true)
        handler.postDelayed(timeout, TIMEOUT_MS)
    }

    /** Ends a running bonding; the completion listener hears the result once. */
    fun stopBonding(ok: Boolean, msg: String) {
        // A non-null completion listener marks a running bonding. Clearing it before the callback
        // makes later stops return here, so each bonding reports exactly once.
        val listener = completion ?: return
        completion = null
        progress = null
        serial = null
        device = null
        handler.removeCallbacks(timeout)
        BluetoothDiscovery.stopListening(SOURCE)
        listener.onBondCompleted(ok, msg)
    }

    fun cancelBonding() {
        stopBonding(false, "abgebrochen")
    }

    override fun onDiscoveryEvent(intent: Intent?, active: Boolean): Boolean {
        val wanted = serial ?: return false
        val found: BluetoothDevice = intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ?: return false
        try {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val name = found.name ?: return false
                    // The check on device keeps only the first matching device; later ACTION_FOUND
                    // events are ignored.
                    if (device == null && BluetoothHelper2.matchesMiuraSerial(name, wanted)) {
                        device = found
                        progress?.onBondProgress("Koppeln", "Koppele mit $name")
                        BluetoothDiscovery.setListenerDiscovery(SOURCE, false)
                        if (!found.createBond())
                            stopBonding(false, "Koppeln mit $name nicht gestartet")
                    }
                }
                // Only the chosen device counts. BOND_BONDING is ignored, so the bonding waits for
                // bonded, none or the timeout.
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> if (found.address == device?.address) {
                    // A missing bond state extra defaults to BOND_NONE and ends the bonding as a
                    // failure.
                    when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)) {
                        BluetoothDevice.BOND_BONDED -> stopBonding(true, "Terminal gekoppelt")
                        BluetoothDevice.BOND_NONE -> stopBonding(false, "Koppeln fehlgeschlagen")
                    }
                }
            }
        } catch (e: SecurityException) {
            // Refused Bluetooth calls end the bonding as a failure instead of leaving it to the
            // timeout.
            stopBonding(false, "Bluetooth-Berechtigung fehlt")
        }
        return false
    }
}
