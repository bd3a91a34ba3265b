/*
 * Turns the card's Application Preferred Languages tag into a list of locales. extract finds the
 * first language primitive in the response, splits its text into two-character language codes and
 * pairs each with an alpha-2 country taken from the issuer country code tag. A null response or
 * absent language tag yields an empty list, and any country lookup failure falls back to an empty
 * country.
 */
package io.mpos.specs.helper

import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logError
import io.mpos.logger.logWarn
import io.mpos.shared.transactions.CountryWrapper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagApplicationPreferredLanguages
import io.mpos.specs.emv.TagIssuerCountryCode
import java.util.Locale

object PreferredLanguageExtractor {

    const val TAG = "PreferredLanguageExtractor"

    @Suppress("DEPRECATION")
    @JvmStatic
    @JvmOverloads
    fun extract(response: TlvObject?, countryCodeTag: TlvObject? = null): List<Locale> {
        if (response != null) {
            val alpha2CountryCode = extractCountryAlpha2Code(countryCodeTag)
            val languagesPrimitive = TagExtractor.extractFirstPrimitive(TagApplicationPreferredLanguages.TAG_BYTES, response)
            if (languagesPrimitive != null) {
                val languagesCodes = TagApplicationPreferredLanguages.wrap(languagesPrimitive).valueAsString

                // An odd length only logs a warning; the last single character still becomes its
                // own locale, e.g. "deenf" gives de, en and f.
                if (languagesCodes.length % 2 != 0) {
                    logWarn(TAG, "TagApplicationPreferredLanguages $languagesCodes contains odd number of bytes: ${languagesCodes.length}")
                }

                return languagesCodes.chunked(2).map { Locale(it, alpha2CountryCode) }
            }
        }

        return emptyList()
    }

    private fun extractCountryAlpha2Code(countryCodeTag: TlvObject?): String {
        // Without a country tag every locale gets an empty country part.
        if (countryCodeTag == null) return ""

        return try {
            TagExtractor.extractFirstPrimitive(TagIssuerCountryCode.TAG_BYTES, countryCodeTag)?.let {

                // The country code text is read as a decimal number, e.g. "276" becomes 276;
                // non-digit text throws NumberFormatException, caught below.
                val countryNumericCode = TagIssuerCountryCode.wrap(it).valueAsString.toInt()

                CountryWrapper.alpha2IsoCodeForIsoNumber(countryNumericCode)
            } ?: ""

        } catch (e: NumberFormatException) {
            logError(TAG, "Failed to get an Alpha2 country code from the tlv tag", e)
            ""

        } catch (e: MposRuntimeException) {
            logError(TAG, "Failed to get an Alpha2 country code from the tlv tag", e)
            ""
        }
    }
}
