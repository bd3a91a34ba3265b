/*
 * Builds the "reader not found" screen model. It picks one of two variants depending on whether
 * the reader's serial number is known. Image, title and description are resolved separately from
 * three inputs: hasSerialNumber, hasDedicatedTroubleshooting and canBluetoothBeTurnedOff. With a
 * known serial, the close button is hidden and the checkout button appears only when the caller is
 * CHECKOUT. Without a serial, the scan button appears only when Bluetooth on the reader can be
 * turned off, and its label changes with that same check.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import androidx.annotation.StringRes
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.extensions.canBluetoothBeTurnedOff
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundUiModel
import javax.inject.Inject

class GetReaderNotFoundUiModelUseCase @Inject constructor() {

    operator fun invoke(
        reader: TroubleshootedReader,
        troubleshootingCaller: TroubleshootingCaller,
    ): ReaderNotFoundUiModel {
        val readerImage = getReaderImage(reader)
        val readerTitle = getReaderTitle(reader)
        val readerDescription = getReaderDescription(reader)

        val canBluetoothBeTurnedOff = reader.readerType.canBluetoothBeTurnedOff()

        // Only this branch reads troubleshootingCaller, so the caller has no effect on the result
        // for readers whose serial number is unknown.
        return if (reader.hasSerialNumber()) {
            val isCheckoutBtnVisible = isCheckoutBtnVisible(troubleshootingCaller)

            ReaderNotFoundUiModel.ReaderWithKnownSerialNumber(
                title = readerTitle,
                description = readerDescription,
                isCloseBtnVisible = false,
                isCheckoutBtnVisible = isCheckoutBtnVisible,
                imageRes = readerImage,
            )
        } else {
            // Scan button text depends on whether Bluetooth on the reader can be turned off
            val scanTextRes = if (reader.readerType.canBluetoothBeTurnedOff()) {
                R.string.sumup_btn_yes_scan
            } else {
                R.string.sumup_btn_scan
            }
            ReaderNotFoundUiModel.ReaderWithUnknownSerialNumber(
                title = readerTitle,
                description = readerDescription,
                isScanBtnVisible = canBluetoothBeTurnedOff,
                imageRes = readerImage,
                scanBtnText = scanTextRes,
            )
        }
    }

    /**
     * A known serial picks the connection-failed art, and an unknown serial picks the help art.
     * The SOLO_UL branch gives the same drawable as else, so every type other than SOLO, THREE_G
     * and AIR shares the solo-lite image.
     */
    private fun getReaderImage(troubleshootedReader: TroubleshootedReader): Int {
        return if (troubleshootedReader.hasSerialNumber()) {
            when (troubleshootedReader.readerType) {
                Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_bt_connection_failed_solo
                Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_bt_connection_failed_three_g
                Reader.Type.AIR -> R.drawable.sumup_troubleshooting_bt_connection_failed_air
                Reader.Type.SOLO_UL -> R.drawable.sumup_troubleshooting_bt_connection_failed_solo_lite
                else -> {
                    R.drawable.sumup_troubleshooting_bt_connection_failed_solo_lite
                }
            }
        } else {
            when (troubleshootedReader.readerType) {
                Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_bt_help_solo
                Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_bt_help_three_g
                Reader.Type.AIR -> R.drawable.sumup_troubleshooting_bt_help_air
                Reader.Type.SOLO_UL -> R.drawable.sumup_troubleshooting_bt_help_solo_lite
                else -> {
                    R.drawable.sumup_troubleshooting_bt_help_solo_lite
                }
            }
        }
    }

    @StringRes
    private fun getReaderTitle(troubleshootedReader: TroubleshootedReader): Int {
        // Readers without dedicated troubleshooting take the generic title, which depends only on
        // whether the serial is known.
        if (!troubleshootedReader.hasDedicatedTroubleshooting()) {
            return getGenericReaderTitle(troubleshootedReader)
        }
        // Both paths give the error-dialog header when the serial is known, so the title only
        // really varies when the serial is unknown. For example, dedicated troubleshooting, no
        // serial and Bluetooth that can be turned off gives the "turn on Bluetooth on reader"
        // title.
        return if (troubleshootedReader.hasSerialNumber()) {
            R.string.sumup_card_reader_error_dialog_header
        } else {
            val canBluetoothBeTurnedOff =
                troubleshootedReader.readerType.canBluetoothBeTurnedOff()
            if (canBluetoothBeTurnedOff) {
                R.string.sumup_troubleshooting_turn_on_bluetooth_on_reader_title
            } else {
                R.string.sumup_troubleshooting_turn_on_reader_title
            }
        }
    }

    private fun getGenericReaderTitle(troubleshootedReader: TroubleshootedReader): Int =
        if (troubleshootedReader.hasSerialNumber()) {
            R.string.sumup_card_reader_error_dialog_header
        } else {
            R.string.sumup_troubleshooting_reader_not_found_default_case_title
        }

    @StringRes
    private fun getReaderDescription(troubleshootedReader: TroubleshootedReader): Int {
        // The default description is used only when the reader has neither dedicated
        // troubleshooting nor a known serial. A known serial alone is enough to get a
        // type-specific description.
        if (troubleshootedReader.hasDedicatedTroubleshooting() ||
            troubleshootedReader.hasSerialNumber()
        ) {
            return when {
                // This is tested first, so SOLO without a serial gets its own text whatever
                // canBluetoothBeTurnedOff says for SOLO. A SOLO with a serial falls through to the
                // next two cases.
                troubleshootedReader.readerType == Reader.Type.SOLO &&
                    !troubleshootedReader.hasSerialNumber() -> {
                    R.string.sumup_troubleshooting_turn_on_bluetooth_on_reader_description_solo
                }

                troubleshootedReader.readerType.canBluetoothBeTurnedOff() -> {
                    R.string.sumup_troubleshooting_turn_on_bluetooth_on_reader_description_generic
                }

                else -> R.string.sumup_troubleshooting_turn_on_reader_description
            }
        }
        return R.string.sumup_troubleshooting_reader_not_found_default_case_description
    }

    private fun isCheckoutBtnVisible(troubleshootingCaller: TroubleshootingCaller): Boolean {
        return troubleshootingCaller == TroubleshootingCaller.CHECKOUT
    }
}
