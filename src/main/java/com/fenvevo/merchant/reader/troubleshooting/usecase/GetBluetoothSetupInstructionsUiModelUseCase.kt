/*
 * Builds the UI model for the screen that explains how to turn Bluetooth on for a reader, or
 * returns null. invoke gates on canBluetoothBeTurnedOff, then looks up a drawable and an ordered
 * instruction list by reader type. The title is fixed for all readers. Only SOLO and THREE_G have
 * a drawable here, so only they can yield a model. Unlike the reset flow, AIR is grouped with the
 * types that get no image and no steps.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.extensions.canBluetoothBeTurnedOff
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsUiModel
import java.util.Objects
import javax.inject.Inject

class GetBluetoothSetupInstructionsUiModelUseCase @Inject constructor() {

    /**
     * Returns null when the type fails canBluetoothBeTurnedOff, or when getReaderImage has no
     * drawable for it. A missing drawable wins even if the extension returned true.
     */
    operator fun invoke(reader: TroubleshootedReader): BluetoothSetupInstructionsUiModel? {
        if (!reader.readerType.canBluetoothBeTurnedOff()) {
            Objects.toString(reader.readerType)
            return null
        }

        val readerImage = getReaderImage(reader)
        val readerInstructions = getReaderBluetoothSetupInstructions(reader)
        // Only SOLO is shown with the full-width image. THREE_G reuses its setup drawable at
        // normal width.
        return readerImage?.let {
            BluetoothSetupInstructionsUiModel(
                imageRes = it,
                title = R.string.sumup_troubleshooting_how_to_turn_on_bluetooth,
                isFullImageWidth = reader.readerType == Reader.Type.SOLO,
                instruction = readerInstructions,
            )
        }
    }

    /**
     * SOLO has three steps, each with a description. THREE_G has four steps, and its second and
     * fourth are titles only. All remaining types get an empty list, which is never used because
     * they also get no image.
     */
    private fun getReaderBluetoothSetupInstructions(reader: TroubleshootedReader): List<Instruction> =
        when (reader.readerType) {
            Reader.Type.SOLO -> listOf(
                Instruction(
                    title = R.string.sumup_bt_setup_instruction_solo_1_title,
                    description = R.string.sumup_bt_setup_instruction_solo_1_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_setup_instruction_solo_2_title,
                    description = R.string.sumup_bt_setup_instruction_solo_2_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_setup_instruction_solo_3_title,
                    description = R.string.sumup_bt_setup_instruction_solo_3_description,
                ),
            )

            Reader.Type.THREE_G -> listOf(
                Instruction(
                    title = R.string.sumup_bt_setup_instruction_three_g_1_title,
                    description = R.string.sumup_bt_setup_instruction_three_g_1_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_setup_instruction_three_g_2_title,
                ),
                Instruction(
                    title = R.string.sumup_bt_setup_instruction_three_g_3_title,
                    description = R.string.sumup_bt_setup_instruction_three_g_3_description,
                ),
                Instruction(
                    title = R.string.sumup_bt_setup_instruction_three_g_4_title,
                ),
            )

            Reader.Type.PIN_PLUS,
            Reader.Type.PIN_PLUS_LITE,
            Reader.Type.AIR,
            Reader.Type.AIR_LITE,
            Reader.Type.PIN_PLUS_CLESS,
            Reader.Type.SOLO_UL,
            -> emptyList()
        }

    /**
     * Keep this when in step with getReaderBluetoothSetupInstructions: any type given a drawable
     * here starts producing a model. If it still has an empty list there, that model shows no
     * instructions.
     */
    private fun getReaderImage(reader: TroubleshootedReader) = when (reader.readerType) {
        Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_bt_help_solo
        Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_bt_setup_three_g
        Reader.Type.PIN_PLUS,
        Reader.Type.PIN_PLUS_LITE,
        Reader.Type.AIR,
        Reader.Type.AIR_LITE,
        Reader.Type.PIN_PLUS_CLESS,
        Reader.Type.SOLO_UL,
        -> {
            Objects.toString(reader.readerType)
            null
        }
    }
}
