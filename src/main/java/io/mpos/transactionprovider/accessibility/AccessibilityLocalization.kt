/*
 * Supplies the spoken sentences: an intro built from the transaction amount and currency, and
 * other texts looked up by key.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.core.common.obfuscated.AccessibilityLocalizationKey
import io.mpos.transactions.Currency
import java.math.BigDecimal

interface AccessibilityLocalization {
    fun rnibIntro(transactionAmount: BigDecimal, transactionCurrency: Currency): String
    fun rnibText(key: AccessibilityLocalizationKey): String
}
