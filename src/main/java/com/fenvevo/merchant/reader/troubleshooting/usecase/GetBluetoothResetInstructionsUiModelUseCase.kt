/*
 * Builds the UI model for the screen that walks a merchant through resetting Bluetooth on a card
 * reader, or returns null when that screen does not apply. invoke first checks canBluetoothBeReset
 * on the reader type. It then picks a title, a drawable and an ordered list of instructions, each
 * looked up from the reader type by its own private helper. The drawable lookup decides whether a
 * model is built at all. Only SOLO, THREE_G and AIR have a drawable here, so only those types can
 * ever yield a non-null model.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.extensions.canBluetoothBeReset
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsUiModel
import java.util.Objects
import javax.inject.Inject

/**
 * Has no state and no dependencies, so a single instance can serve any number of readers and
 * calls.
 */
class GetBluetoothResetInstructionsUiModelUseCase @Inject constructor() {

    /**
     * Returns null in two cases: the type fails canBluetoothBeReset, or getReaderImage has no
     * drawable for it. For example, PIN_PLUS gets null even if the extension allowed a reset,
     * because it has no image.
     */
    operator fun invoke(reader: TroubleshootedReader): BluetoothResetInstructionsUiModel? {
        if (!reader.readerType.canBluetoothBeReset()) {
            Objects.toString(reader.readerType)
            return null
        }

        // AIR gets the "reset Bluetooth" wording. Every other type that gets this far gets the
        // "turn Bluetooth off and on" wording.
        val title = getTitle(reader)

        val readerImage = getReaderImage(reader)
        val readerInstructions = getReaderBluetoothResetInstructions(reader)
        // The image acts as the gate: a null drawable makes let return null, so the title and
        // instructions computed above are dropped.
        return readerImage?.let {
            BluetoothResetInstructionsUiModel(
                imageRes = it,
                title = title,
                isFullImageWidth = reader.readerType == Reader.Type.SOLO,
                instruction = readerInstructions,
            )
        }
    }

    /**
     * Steps are listed in the order they are shown. THREE_G's second step has a title but no
     * description. The types that get an empty list also get no image, so that empty list never
     * reaches a returned model.
     */
    private fun getReaderBluetoothResetInstructions(reader: TroubleshootedReader): List<Instruction> =
        when (reader.readerType) {
            Reader.Type.SOLO -> listOf(
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_solo_1_title,
                    description = R.string.sumup_bt_reset_instruction_solo_1_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_solo_2_title,
                    description = R.string.sumup_bt_reset_instruction_solo_2_description,
                ),
            )

            Reader.Type.THREE_G -> listOf(
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_three_g_1_title,
                    description = R.string.sumup_bt_reset_instruction_three_g_1_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_three_g_2_title,
                ),
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_three_g_3_title,
                    description = R.string.sumup_bt_reset_instruction_three_g_3_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_three_g_4_title,
                    description = R.string.sumup_bt_reset_instruction_three_g_4_description,
                ),
            )

            Reader.Type.AIR -> listOf(
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_air_1_title,
                    description = R.string.sumup_bt_reset_instruction_air_1_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_air_2_title,
                    description = R.string.sumup_bt_reset_instruction_air_2_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_reset_instruction_air_3_title,
                    description = R.string.sumup_bt_reset_instruction_air_3_description,
                ),
            )

            // The when is exhaustive over Reader.Type with no else branch, so adding a new enum
            // value will not compile until it is placed here and in getReaderImage.
            Reader.Type.PIN_PLUS,
            Reader.Type.PIN_PLUS_LITE,
            Reader.Type.AIR_LITE,
            Reader.Type.PIN_PLUS_CLESS,
            Reader.Type.SOLO_UL,
            -> emptyList()
        }

    /**
     * The inferred return type is a nullable Int because the last branch yields null. invoke
     * relies on that null to skip building the model.
     */
    private fun getReaderImage(reader: TroubleshootedReader) = when (reader.readerType) {
        Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_bt_help_solo
        Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_bt_setup_three_g
        Reader.Type.AIR -> R.drawable.sumup_troubleshooting_bt_help_air
        Reader.Type.PIN_PLUS,
        Reader.Type.PIN_PLUS_LITE,
        Reader.Type.AIR_LITE,
        Reader.Type.PIN_PLUS_CLESS,
        Reader.Type.SOLO_UL,
        -> {
            Objects.toString(reader.readerType)
            null
        }
    }

    /**
     * Checks only for AIR. Every non-AIR type, including those that can never produce a model,
     * falls to the second string.
     */
    private fun getTitle(reader: TroubleshootedReader): Int {
        return if (reader.readerType == Reader.Type.AIR) {
            R.string.sumup_reset_bluetooth_on_reader
        } else {
            R.string.sumup_turn_bluetooth_off_on_on_reader
        }
    }
}
