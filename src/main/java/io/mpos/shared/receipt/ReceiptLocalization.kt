/*
 * Serializable receipt text made of a flat label map and value maps nested under string keys, all
 * of which start empty.
 */
package io.mpos.shared.receipt

import kotlinx.serialization.Serializable

@Serializable
class ReceiptLocalization {
    var labels: MutableMap<String, String> = mutableMapOf()
    var values: Map<String, MutableMap<String, String>> = mutableMapOf()
}
