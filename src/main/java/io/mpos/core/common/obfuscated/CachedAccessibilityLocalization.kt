/*
 * Serves accessibility texts for one locale. The localization data is loaded lazily on the first
 * lookup and kept until the locale changes. Setting a different locale drops the cache so that the
 * next lookup reloads it, while setting the same locale keeps it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.transactionprovider.accessibility.AccessibilityLocalization
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationData
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationLoader
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.util.Locale

class CachedAccessibilityLocalization(
        private var locale: Locale,
        private val loader: AccessibilityLocalizationLoader
) : AccessibilityLocalization {

    private var cachedData: AccessibilityLocalizationData? = null

    fun setLocale(locale: Locale) {
        if (locale != this.locale) {
            this.locale = locale
            cachedData = null
        }
    }

    override fun rnibIntro(transactionAmount: BigDecimal, transactionCurrency: Currency): String {
        val rnibIntro = rnibText(AccessibilityLocalizationKey.INTRO)
        // Replaces every literal $amount$ with the amount and the currency's string form joined by
        // a space, so an amount of 12.50 appears as "12.50" followed by the currency.
        return rnibIntro.replace("\$amount\$", "$transactionAmount $transactionCurrency")
    }

    override fun rnibText(key: AccessibilityLocalizationKey): String {
        var data = cachedData
        if(data == null) {
            data = loader.load(locale)
            cachedData = data
        }
        // A key that is missing from the rnib map throws SDK_RESOURCES_NOT_FOUND instead of
        // returning null.
        return data.rnib[key.key]
                ?: throw MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "RNIB text is not defined for key $key")
    }
}
