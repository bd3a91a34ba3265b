package io.mpos.transactionprovider.accessibility

import java.util.Locale

/**
 * Loads the texts read out in accessibility mode for a locale.
 */
interface AccessibilityLocalizationLoader {
    fun load(locale: Locale): AccessibilityLocalizationData
}
