package app.device

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import welvorix.sboxapp.TerminalApplication
import java.util.Locale

/**
 * Contains some bluetooth functions to be accessed by the payment controller and
 * the payment process fragment.
 */
object BluetoothHelper2 {
    /**
     * The ActivityLauncher used for starting the enable activity and receiving the response.
     */
    private lateinit var enableBluetoothResultLauncher: ActivityResultLauncher<Intent>

    /**
     * The EnableListener used to report the result of the enable activity back to the caller.
     * Access is managed explicitly by this class. Null if there is no pending request.
     */
    private var pendingEnableListener: EnableResultCallback? = null

    /** Serial number of the Miura terminal of the last pairing check.  */
    private var pendingMiuraSerial = ""

    private fun onActivityResult(result: ActivityResult) {
        Log.i("BluetoothHelper", "checkBluetoothEnabled: $result")
        if (pendingEnableListener != null) {
            // Only RESULT_OK counts as enabled; a cancelled dialog reports false. The listener is
            // cleared afterwards, so a result that arrives with no pending request is ignored.
            val success = result.resultCode == Activity.RESULT_OK
            pendingEnableListener!!.onResult(success, "Result of user request to turn on Bluetooth")
            pendingEnableListener = null
        }
    }

    /**
     * Register the ActivityLauncher when the activity has been created.
     */
    fun registerEnableLauncher(context: ComponentActivity) {
        // androidx requires this registration before the activity reaches STARTED, so it belongs
        // in onCreate.
        enableBluetoothResultLauncher = context.registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result: ActivityResult -> this.onActivityResult(result) }
        )
    }

    /**
     * Check if bluetooth is currently enabled and,
     * if not enabled, ask the user to enable it if userRequestEnabled is true.
     *
     * @param userRequestEnabled if true, a user dialog is requested and the result is returned through the listener.
     * @param listener receives the result of the enable request.
     */
    fun requestEnable(userRequestEnabled: Boolean, listener: EnableResultCallback) {
        val adapter = getBluetoothAdapter()
        if (adapter == null) {
            listener.onResult(false, "Device does not support Bluetooth")
            return
        }

        if (!adapter.isEnabled) {
            if (!userRequestEnabled) {
                listener.onResult(false, "Bluetooth disabled and userRequestEnabled is false")
                return
            }
            // A second request while the dialog is pending replaces this listener, so only the
            // latest caller gets the result.
            pendingEnableListener = listener
            val enabler = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // user dialog to request Bluetooth to be enabled
            enableBluetoothResultLauncher.launch(enabler)
            return
        }
        listener.onResult(true, "Bluetooth was already enabled")
    }

    /**
     * Receives the result of an enable request.
     */
    interface EnableResultCallback {
        fun onResult(success: Boolean, msg: String?)
    }

    /**
     * Check if the Miura terminal with the given serial is paired.
     * Bonds of other devices named like payment terminals are removed.
     * If the terminal is not bonded yet, bonding is started by the BondController.
     *
     * @param miuraSerial serial of the Miura terminal, its last 4 characters end the device name
     * @param bondProgressListener receives the progress of the bonding
     * @param miuraPairedListener receives -1 on success and 0 on failure
     */
    fun checkMiuraPaired(
        miuraSerial: String,
        bondProgressListener: BondController.BondProgressListener,
        miuraPairedListener: PairingResultCallback
    ) {
        // get all already known (paired) Miura devices.
        // find pairing for the requested device id.
        try {
            pendingMiuraSerial = miuraSerial
            val adapter = getBluetoothAdapter()
            if (adapter == null) {
                // no bluetooth adapter
                miuraPairedListener.onResult(
                    0,
                    "Can not access bluetooth adapter"
                )
                return
            }

            val pairedDevices = if (adapter != null) adapter.bondedDevices else null
            var found = false
            // other paired payment terminals whose bonds are removed
            val interfering = ArrayList<BluetoothDevice>()

            if (pairedDevices != null) {
                for (device in pairedDevices) {
                    val deviceName = device.name ?: continue
                    if (matchesMiuraSerial(deviceName, miuraSerial)) {
                        found = true
                    } else if (isPaymentTerminalName(deviceName)) {
                        interfering.add(device)
                    }
                }
            }

            // Success is reported at once only when the wanted terminal is bonded and no other
            // terminal-named device is. Otherwise the other bonds are removed first, even when the
            // wanted one is found.
            if (found && interfering.isEmpty()) {
                miuraPairedListener.onResult(
                    -1,
                    "Miura terminal bonded successfully and no interfering devices paired."
                )
                return
            } else {
                for (device in interfering) {
                    val unbindResult = BondController.removeBond(device)
                    Log.i(
                        "BluetoothHelper",
                        "removeBond: " + device.name + " " + unbindResult
                    )
                }
            }

            if (found) {
                miuraPairedListener.onResult(
                    -1,
                    "Miura terminal bonded successfully and interfering device bonds removed."
                )
                return
            }

            // pair with miura device using callbacks
            BondController.startBonding(
                miuraSerial,
                bondProgressListener,
                BondProgressForwarder(miuraPairedListener)
            )
        } catch (e: SecurityException) {
            Log.e("BluetoothHelper", "checkMiuraPaired", e)
            miuraPairedListener.onResult(0, "Missing Bluetooth permission")
        }
    }

    /** Stop the bonding flow when the payment fragment is detached.  */
    fun cancelBondingFlow() {
        BondController.stopBonding(false, "Payment Fragment detach")
    }

    /**
     * Forwarder between the BondController and the Payment Fragment to report the result after pairing.
     */
    class BondProgressForwarder(private val pairingListener: PairingResultCallback) :
        BondController.BondCompletionListener {
        override fun onBondCompleted(ok: Boolean, msg: String) {
            Log.i("BluetoothHelper", "onBondCompleted: $ok $msg")
            if (ok) {
                pairingListener.onResult(-1, "Bonding finished successfully")
            } else {
                pairingListener.onResult(0, "Bonding finished with error")
            }
        }
    }

    /**
     * Get the current default bluetooth device adapter to access paired devices and establish new pairings for it.
     *
     * @return the adapter or null if bluetooth is not supported by the device.
     */
    fun getBluetoothAdapter(): BluetoothAdapter? {
        val context = TerminalApplication.getAppContext()
        if (context == null) {
            Log.w("BluetoothHelper", "getBluetoothAdapter: no application context")
            return null
        }
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE)
        if (bluetoothManager == null) {
            Log.w("BluetoothHelper", "getBluetoothAdapter: no bluetooth service")
            return null
        }
        // The adapter itself is null on devices without Bluetooth.
        return (bluetoothManager as BluetoothManager).adapter
    }

    /**
     * List through bonded devices for a bluetooth device name,
     * and return the device object found, or null if not found (or in case of exception).
     *
     * @param name
     * @return the device found or null
     */
    fun getBondedDeviceByName(name: String): BluetoothDevice? {
        Log.d("BluetoothHelper", "getBondedDeviceByName: $name")
        val bluetoothAdapter = getBluetoothAdapter()
        if (bluetoothAdapter == null) {
            Log.w("BluetoothHelper", "getBondedDeviceByName: no adapter")
            return null
        }

        try {
            val pairedDevices: Set<BluetoothDevice> = bluetoothAdapter.getBondedDevices()
            if (!pairedDevices.isEmpty()) {
                for (device in pairedDevices) {
                    // Exact, case-sensitive match; if several bonded devices share a name, the
                    // set's iteration order decides which one is returned.
                    if (name == device.getName()) {
                        return device
                    }
                }
            }
            return null
        } catch (e: SecurityException) {
            Log.e("BluetoothHelper", "getBondedDeviceByName: Exception", e)
            return null
        }
    }

    /**
     * Check if Bluetooth is enabled, without asking the user.
     *
     * @return true if bluetooth is enabled, defaultValue if the adapter is not available
     */
    fun isBluetoothEnabled(defaultValue: Boolean): Boolean {
        val bluetoothAdapter = getBluetoothAdapter()
        // defaultValue is used only when there is no adapter, including when the application
        // context is missing.
        return bluetoothAdapter?.isEnabled ?: defaultValue
    }

    /**
     * Check if a bluetooth device name looks like the name of a payment terminal.
     *
     * @param deviceName
     * @return true if the name contains a known payment terminal name
     */
    fun isPaymentTerminalName(deviceName: String): Boolean {
        // Locale.ROOT keeps lowercasing independent of the device language; the contains checks
        // also match names where the keyword is only part of a longer name.
        val n = deviceName.lowercase(Locale.ROOT)
        return n.contains("miura")
                || n.contains("payworks")
                || n.contains("concardis")
                || n.contains("optipay")
    }

    /**
     * Check if deviceName is a payment terminal name ending with the last 4 characters
     * of the serial number of a miura terminal.
     *
     * @param deviceName name to check
     * @return true if it is a likely miura device
     */
    fun matchesMiuraSerial(deviceName: String, miuraSerial: String): Boolean {
        val isMiura: Boolean = isPaymentTerminalName(deviceName)
        // miuraSerial needs at least 4 characters, or subSequence throws. For serial "AB12345" the
        // suffix is "2345": "Miura 2345" matches and "Miura 9999" does not. The suffix comparison
        // is case-sensitive, unlike the name check.
        return deviceName.endsWith(miuraSerial.subSequence(miuraSerial.length - 4, miuraSerial.length)) and isMiura
    }

    /**
     * Get the name of the remote device with the address of the given device.
     *
     * @return name of the device or null
     */
    fun getRemoteDeviceName(device: BluetoothDevice): String? {
        Log.d("BluetoothHelper", "remoteGetName: $device")
        val mac = device.address
        val bluetoothAdapter = getBluetoothAdapter()
        if (bluetoothAdapter == null) {
            return null
        }
        val remoteDevice = bluetoothAdapter.getRemoteDevice(mac)
        return remoteDevice.name
    }

    /** Result of a pairing check: -1 on success, 0 on failure.  */
    interface PairingResultCallback {
        fun onResult(result: Int, msg: String?)
    }
}
