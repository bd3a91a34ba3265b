package com.fenvevo.merchant.reader.helpers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import javax.inject.Inject

/**
 * The device's Bluetooth adapter; a device without one counts as Bluetooth off.
 */
class BluetoothHelper @Inject constructor(private val context: Context) {

    private val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    /**
     * Asks the adapter to turn on; the result arrives as an adapter state broadcast.
     */
    @SuppressLint("MissingPermission")
    fun enableBluetooth() {
        @Suppress("DEPRECATION")
        adapter?.enable()
    }
}
