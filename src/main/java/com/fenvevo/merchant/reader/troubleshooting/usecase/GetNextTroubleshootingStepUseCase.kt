/*
 * Advances the troubleshooting flow by one step as a fixed cycle. READER_SELECTION and
 * READER_NOT_FOUND both lead to BT_RESET_OPTION, which leads to BT_CONNECTION_FAILURE, which loops
 * back to READER_SELECTION. READER_NOT_FOUND is never returned as a next step, so it can only be
 * entered from elsewhere. The exhaustive when means any new step must be given a successor here.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep.BT_CONNECTION_FAILURE
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep.BT_RESET_OPTION
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep.READER_NOT_FOUND
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep.READER_SELECTION
import java.util.Objects
import javax.inject.Inject

class GetNextTroubleshootingStepUseCase @Inject constructor() {

    operator fun invoke(troubleshootingStep: TroubleshootingStep): TroubleshootingStep {
        val nextStep = when (troubleshootingStep) {
            READER_SELECTION,
            READER_NOT_FOUND,
            -> BT_RESET_OPTION

            BT_RESET_OPTION -> BT_CONNECTION_FAILURE

            BT_CONNECTION_FAILURE -> READER_SELECTION
        }
        troubleshootingStep.toString()
        Objects.toString(nextStep)
        return nextStep
    }
}
