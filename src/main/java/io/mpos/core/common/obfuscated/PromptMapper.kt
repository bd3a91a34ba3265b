package io.mpos.core.common.obfuscated

import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.transactions.TransactionVerificationResult

/**
 * Chooses the prompt that asks the merchant to confirm a card-not-present payment after the
 * backend's verification checks.
 */
class PromptMapper {

    fun map(result: TransactionVerificationResult): LocalizationPrompt = when (result) {
        TransactionVerificationResult.MATCH -> LocalizationPrompt.VERIFICATION_RESULTS_MATCH
        TransactionVerificationResult.MISMATCH -> LocalizationPrompt.VERIFICATION_RESULTS_MISMATCH
        TransactionVerificationResult.NOT_CHECKED, TransactionVerificationResult.UNKNOWN -> LocalizationPrompt.VERIFICATION_RESULTS_NOT_CHECKED
    }
}
