package io.mpos.transactionprovider.accessibility

import java.util.Locale

/**
 * Loads the texts read out in accessibility mode for a locale.
 */
internal interface AccessibilityLocalizationLoader {
    fun load(locale: Locale): AccessibilityLocalizationData
}
