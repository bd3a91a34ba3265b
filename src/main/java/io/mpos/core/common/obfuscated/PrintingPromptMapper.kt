/*
 * Translates the nine fine-grained states of a print job into two views: the localized prompt the
 * UI shows and the coarse state reported through PrintingProcessDetails.
 * PrintingProcessDetailsImpl calls stateFor once, to set its starting state from the details it is
 * built with. Both functions are pure and share no state. Both are exhaustive when expressions
 * over the enum, so a new detail constant fails to compile until it gets a mapping in each.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.transactionprovider.PrintingProcessDetailsState
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails

/**
 * Maps the fine-grained state of a print job to the prompt shown for it and to its coarse state.
 */
object PrintingPromptMapper {

    /**
     * INITIALIZED has no text and gives NONE.
     */
    fun promptFor(stateDetails: PrintingProcessDetailsStateDetails): LocalizationPrompt =
        when (stateDetails) {
            PrintingProcessDetailsStateDetails.INITIALIZED -> LocalizationPrompt.NONE
            PrintingProcessDetailsStateDetails.FETCHING_TRANSACTION -> LocalizationPrompt.PRINTING_FETCHING_TRANSACTION
            PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY -> LocalizationPrompt.PRINTING_CONNECTING_TO_ACCESSORY
            PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER -> LocalizationPrompt.PRINTING_CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER
            PrintingProcessDetailsStateDetails.CONNECTING_TO_PRINTER -> LocalizationPrompt.PRINTING_CONNECTING_TO_PRINTER
            PrintingProcessDetailsStateDetails.SENDING_TO_PRINTER -> LocalizationPrompt.PRINTING_SENDING_TO_PRINTER
            PrintingProcessDetailsStateDetails.SENT_TO_PRINTER -> LocalizationPrompt.PRINTING_SENT_TO_PRINTER
            PrintingProcessDetailsStateDetails.ABORTED -> LocalizationPrompt.PRINTING_ABORTED
            PrintingProcessDetailsStateDetails.FAILED -> LocalizationPrompt.PRINTING_FAILED
        }

    /**
     * Many-to-one: several detail states share one coarse state, so the coarse state alone cannot
     * tell which detail produced it.
     */
    fun stateFor(stateDetails: PrintingProcessDetailsStateDetails): PrintingProcessDetailsState =
        when (stateDetails) {
            PrintingProcessDetailsStateDetails.INITIALIZED -> PrintingProcessDetailsState.CREATED
            PrintingProcessDetailsStateDetails.FETCHING_TRANSACTION -> PrintingProcessDetailsState.FETCHING_TRANSACTION
            // All three connection phases, including the one that waits for the printer, report
            // the coarse CONNECTING_TO_ACCESSORY.
            PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY,
            PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER,
            PrintingProcessDetailsStateDetails.CONNECTING_TO_PRINTER -> PrintingProcessDetailsState.CONNECTING_TO_ACCESSORY
            PrintingProcessDetailsStateDetails.SENDING_TO_PRINTER -> PrintingProcessDetailsState.SENDING_TO_PRINTER
            // The coarse state has no separate sent step: delivery to the printer is reported as
            // COMPLETED.
            PrintingProcessDetailsStateDetails.SENT_TO_PRINTER -> PrintingProcessDetailsState.COMPLETED
            PrintingProcessDetailsStateDetails.ABORTED -> PrintingProcessDetailsState.ABORTED
            PrintingProcessDetailsStateDetails.FAILED -> PrintingProcessDetailsState.FAILED
        }
}
