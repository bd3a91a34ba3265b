/*
 * Serializable holder of the receipt locale, region, timezone and an optional maximum line length.
 */
package io.mpos.shared.processors.payworks.services.response.dto.util

import kotlinx.serialization.Serializable

@Serializable
internal data class ReceiptHttpOptions(
    val locale: String,
    val region: String,
    val timezone: String,
    val maxLineLength: Int?
)
