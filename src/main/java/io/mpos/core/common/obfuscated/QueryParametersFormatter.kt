/*
 * Builds the backend's receipt query string by serializing the receipt options to a JSON object
 * and then flattening its fields into URL-encoded name=value pairs joined by ampersands.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.TimeHelper
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.payworks.services.response.dto.util.ReceiptHttpOptions
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import java.net.URLEncoder

/**
 * Turns the receipt parameters into the query string the backend reads them from, e.g.
 * "locale=de-DE&region=DE&timezone=Europe%2FBerlin&maxLineLength=3". A null line length is left out.
 */
internal class QueryParametersFormatter {

    fun format(parameters: ReceiptParameters): String {
        val options = ReceiptHttpOptions(
            locale = LocalizationServer.getInApiFormat(parameters.locale),
            region = parameters.locale.country,
            timezone = TimeHelper.getCurrentTimeZoneString(),
            maxLineLength = parameters.maxReceiptLineLength,
        )
        // Null fields are dropped before the cast to JsonPrimitive. Each value is URL-encoded as
        // UTF-8, so Europe/Berlin becomes Europe%2FBerlin and a space becomes a plus sign, while
        // names are used as they stand.
        return Json.encodeToJsonElement(options).jsonObject
            .filterValues { it != JsonNull }
            .map { (name, value) -> "$name=${URLEncoder.encode((value as JsonPrimitive).content, "UTF-8")}" }
            .joinToString("&")
    }
}
