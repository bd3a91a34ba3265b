/*
 * Immutable holders for the troubleshooting screens, which carry Android string and drawable
 * resource ids rather than ready text.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction

/**
 * The Bluetooth reset page holds the options it lists and whether Bluetooth on this device has
 * already been reset.
 */
data class BtResetOptionUiModel(
    @StringRes val title: Int,
    @StringRes val description: Int,
    val hasBluetoothOnDeviceBeenReset: Boolean,
    val btResetOptions: List<BtResetOption>,
)

data class BtConnectionFailureUiModel(
    @StringRes val title: Int,
    @StringRes val description: Int,
    @DrawableRes val imageRes: Int,
)

/**
 * Reset and setup instructions share one shape: an image, whether it spans the full width, a title
 * and the numbered steps.
 */
data class BluetoothResetInstructionsUiModel(
    @DrawableRes val imageRes: Int,
    @StringRes val title: Int,
    val isFullImageWidth: Boolean,
    val instruction: List<Instruction>,
)

data class BluetoothSetupInstructionsUiModel(
    @DrawableRes val imageRes: Int,
    @StringRes val title: Int,
    val isFullImageWidth: Boolean,
    val instruction: List<Instruction>,
)

/**
 * The not-found page takes one of two forms, chosen by whether the reader's serial number is
 * known.
 */
sealed class ReaderNotFoundUiModel {
    data class ReaderWithKnownSerialNumber(
        @StringRes val title: Int,
        @StringRes val description: Int,
        val isCloseBtnVisible: Boolean,
        val isCheckoutBtnVisible: Boolean,
        @DrawableRes val imageRes: Int,
    ) : ReaderNotFoundUiModel()

    /**
     * Without a serial number, the page may offer a scan button that has its own label.
     */
    data class ReaderWithUnknownSerialNumber(
        @StringRes val title: Int,
        @StringRes val description: Int,
        val isScanBtnVisible: Boolean,
        @DrawableRes val imageRes: Int,
        @StringRes val scanBtnText: Int,
    ) : ReaderNotFoundUiModel()
}
