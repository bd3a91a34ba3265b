/*
 * Turns a transaction's verification results into two parallel arrays for display. checks collects
 * the ZIP, street and CVV results that are present, always in that order, as label and result
 * pairs. formatLabels returns the labels, and formatLines returns each result's outcome text cut
 * to the room left after its label plus one character. Index i of both arrays therefore describes
 * the same check.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryType
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactions.DefaultTransactionVerificationResults
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionVerificationResult
import io.mpos.transactions.TransactionVerificationResults
import io.mpos.transactions.TransactionWorkflowType
import java.util.Locale

/**
 * Lays out the verification checks of a transaction for the accessory's display: one line per
 * reported check, its label and its outcome, each fitted to the line width. The outcome text is
 * the localized prompt of the check's result where one exists, otherwise the result's name.
 */
class TransactionDisplayFormatter(
    private val accessoryType: AccessoryType,
    private val lineWidth: Int,
    private val locale: Locale,
    private val transactionType: TransactionType?,
    private val workflowType: TransactionWorkflowType?,
    private val statusDetailsCode: TransactionStatusDetailsCodes?
) {

    fun formatLabels(verificationResults: TransactionVerificationResults?): Array<String> =
        checks(verificationResults).map { it.first }.toTypedArray()

    /**
     * The room is lineWidth minus the label length minus one. For example, lineWidth 20 with label
     * STREET (6 characters) cuts the outcome to 13 characters. With lineWidth 4 and label ZIP the
     * room is 0, and fit then leaves the text uncut.
     */
    fun formatLines(verificationResults: TransactionVerificationResults?): Array<String> =
        checks(verificationResults).map { (label, result) ->
            fit(outcomeText(result), lineWidth - label.length - 1)
        }.toTypedArray()

    private fun checks(verificationResults: TransactionVerificationResults?): List<Pair<String, TransactionVerificationResult>> {
        // A null argument, or results of any other implementation, give no checks, so both format
        // methods return empty arrays.
        val results = verificationResults as? DefaultTransactionVerificationResults ?: return emptyList()
        // A missing check is dropped, so it leaves no blank line and shifts the later checks up.
        return listOfNotNull(
            results.avsZipCode?.let { LABEL_ZIP to it },
            results.avsStreet?.let { LABEL_STREET to it },
            results.cvv?.let { LABEL_CVV to it }
        )
    }

    /**
     * The prompt comes from PromptMapper, localized with this formatter's locale, line width and
     * transaction and workflow types.
     */
    private fun outcomeText(result: TransactionVerificationResult): String {
        val localized = LocalizationServer.getInstance().getLocalizationArray(
            LocalizationPromptParameters.Builder(PromptMapper().map(result))
                .locale(locale)
                .lineWidth(lineWidth)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                .build())
        // The result's name is used when localization returns null, an empty array, or a null
        // first entry.
        return localized?.firstOrNull() ?: result.name
    }

    /**
     * Keeps the leading characters. For example, a 10-character text at width 4 becomes its first
     * 4 characters.
     */
    private fun fit(text: String, width: Int): String =
        if (width <= 0 || text.length <= width) text else text.substring(0, width)

    private companion object {
        const val LABEL_ZIP = "ZIP"
        const val LABEL_STREET = "STREET"
        const val LABEL_CVV = "CVV"
    }
}
