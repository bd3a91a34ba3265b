/*
 * Wraps a selected Locale as a TransactionActionResponse that compares and hashes by that locale.
 */
package io.mpos.shared.transactions.actionresponse

import io.mpos.transactions.actionresponse.TransactionActionResponse

import java.util.Locale

internal data class TransactionActionLanguageSelectionResponse(
    val selectedLocale: Locale
) : TransactionActionResponse()
