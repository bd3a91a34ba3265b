/*
 * Builds the screen model that offers ways to reset Bluetooth after a reader could not be found.
 * The title depends on the reader type. The options list always starts with a phone or tablet
 * entry, and some reader types add a reader-specific entry after it. hasBluetoothOnDeviceBeenReset
 * is passed into both the model and that first option, so the two always agree.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionUiModel
import javax.inject.Inject

class GetBtResetOptionUiModelUseCase @Inject constructor() {

    operator fun invoke(
        readerType: Reader.Type,
        isTablet: Boolean,
        hasBluetoothOnDeviceBeenReset: Boolean,
    ): BtResetOptionUiModel {
        // THREE_G and SOLO get the "turn off and on" title. All other types get the "reset
        // Bluetooth" title.
        val title = getTitle(readerType)

        val btResetOptions = getBtResetOptions(readerType, isTablet, hasBluetoothOnDeviceBeenReset)
        return BtResetOptionUiModel(
            title = title,
            description = R.string.sumup_could_not_find_your_reader,
            hasBluetoothOnDeviceBeenReset = hasBluetoothOnDeviceBeenReset,
            btResetOptions = btResetOptions,
        )
    }

    private fun getTitle(readerType: Reader.Type): Int = when (readerType) {
        Reader.Type.THREE_G,
        Reader.Type.SOLO,
        -> R.string.sumup_turn_bluetooth_off_on

        Reader.Type.PIN_PLUS,
        Reader.Type.PIN_PLUS_LITE,
        Reader.Type.AIR,
        Reader.Type.AIR_LITE,
        Reader.Type.PIN_PLUS_CLESS,
        Reader.Type.SOLO_UL,
        -> R.string.sumup_reset_bluetooth
    }

    /**
     * Builds the option list in display order. For example, SOLO on a phone with the flag false
     * gives [Phone(false), Solo]. PIN_PLUS on a tablet with the flag true gives [Tablet(true)].
     */
    private fun getBtResetOptions(
        readerType: Reader.Type,
        isTablet: Boolean,
        hasBluetoothOnDeviceBeenReset: Boolean,
    ): List<BtResetOption> {
        // The device entry always comes first and is present for every reader type. isTablet only
        // chooses which variant is used.
        val anyReader = if (isTablet) {
            BtResetOption.Tablet(hasBluetoothOnDeviceBeenReset = hasBluetoothOnDeviceBeenReset)
        } else {
            BtResetOption.Phone(hasBluetoothOnDeviceBeenReset = hasBluetoothOnDeviceBeenReset)
        }

        return when (readerType) {
            Reader.Type.THREE_G -> listOf(anyReader, BtResetOption.ThreeG)
            Reader.Type.SOLO -> listOf(anyReader, BtResetOption.Solo)
            Reader.Type.PIN_PLUS,
            Reader.Type.PIN_PLUS_LITE,
            Reader.Type.AIR_LITE,
            Reader.Type.PIN_PLUS_CLESS,
            Reader.Type.SOLO_UL,
            -> listOf(anyReader)
            Reader.Type.AIR -> listOf(anyReader, BtResetOption.Air)
        }
    }
}
