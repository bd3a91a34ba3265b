package com.fenvevo.merchant.reader.troubleshooting.model

/**
 * The ways offered to reset Bluetooth: on this phone or tablet, or on the reader itself.
 */
sealed class BtResetOption {
    data class Phone(val hasBluetoothOnDeviceBeenReset: Boolean) : BtResetOption()
    data class Tablet(val hasBluetoothOnDeviceBeenReset: Boolean) : BtResetOption()
    object ThreeG : BtResetOption()
    object Solo : BtResetOption()
    object Air : BtResetOption()
}
