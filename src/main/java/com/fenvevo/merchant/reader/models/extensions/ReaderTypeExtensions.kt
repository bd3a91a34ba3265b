package com.fenvevo.merchant.reader.models.extensions

import com.fenvevo.merchant.reader.models.Reader

/**
 * Readers with their own Bluetooth switch: the user can turn their Bluetooth off and on.
 */
fun Reader.Type.canBluetoothBeTurnedOff(): Boolean =
    this == Reader.Type.SOLO || this == Reader.Type.THREE_G || this == Reader.Type.AIR

/**
 * Readers whose Bluetooth the user can reset on the reader itself.
 */
fun Reader.Type.canBluetoothBeReset(): Boolean = canBluetoothBeTurnedOff()
