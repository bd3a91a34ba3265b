/*
 * Serializable holder of localized texts, stored as a string-to-string map named rnib.
 */
package io.mpos.transactionprovider.accessibility

import kotlinx.serialization.Serializable

@Serializable
data class AccessibilityLocalizationData(val rnib: Map<String, String>)
