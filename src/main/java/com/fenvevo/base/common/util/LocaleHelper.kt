/*
 * Works out the app's language, country and locale strings from the business country in
 * UserDetailsProvider, or from the device locale when the provider has none. The result is checked
 * against a table of the languages allowed in each country. Every property is recomputed on each
 * read, so results follow changes in the provider or the device settings, and nothing is cached.
 */
package com.fenvevo.base.common.util

import com.fenvevo.base.common.config.UserDetailsProvider
import java.util.Locale
import javax.inject.Inject

class LocaleHelper @Inject constructor(val userDetailsProvider: UserDetailsProvider) {

    // ISO 3166-1 country codes mapped to the ISO 639-1 language codes supported there
    private var availableLanguagesForCountries = hashMapOf(
            "AU" to listOf("en"),
            "AT" to listOf("de"),
            "BE" to listOf("nl", "fr"),
            "BR" to listOf("pt"),
            "BG" to listOf("bg"),
            "CH" to listOf("fr", "de", "it"),
            "CL" to listOf("es"),
            "CO" to listOf("es"),
            "CY" to listOf("el"),
            "CZ" to listOf("cs"),
            "DE" to listOf("de"),
            "DK" to listOf("da"),
            "EE" to listOf("et"),
            "ES" to listOf("es"),
            "FI" to listOf("fi"),
            "FR" to listOf("fr"),
            "GB" to listOf("en"),
            "GR" to listOf("el"),
            "HU" to listOf("hu"),
            "IE" to listOf("en"),
            "IT" to listOf("it"),
            "LT" to listOf("lt"),
            "LU" to listOf("fr", "de"),
            "LV" to listOf("lv"),
            "MT" to listOf("en"),
            "NL" to listOf("nl"),
            "NO" to listOf("no"),
            "PE" to listOf("es"),
            "PL" to listOf("pl"),
            "PT" to listOf("pt"),
            "RO" to listOf("ro"),
            "SK" to listOf("sk"),
            "SI" to listOf("sl"),
            "SE" to listOf("sv"),
            "US" to listOf("en"),
            "HU" to listOf("hu")
        )

    /**
     * The business country wins, and the device locale country is used only when the provider
     * returns null.
     */
    val country: String
        get() = userDetailsProvider.getBusinessCountryCode() ?: LocaleUtils.getLocaleCountryCode()

    /**
     * Joins the checked language to the country, e.g. fr-CH.
     */
    val locale: String
        get() = "$language-$country"

    val localeLowerCase: String
        get() = locale.lowercase(Locale.getDefault())

    val language: String
        get() {
            val currentCountryCode = country
            var currentLanguageCode = LocaleUtils.getLocaleLanguageCode()
            val allowedLangCodes = availableLanguagesForCountries[currentCountryCode]
            // A country missing from the table keeps the device language as it is. A listed
            // country whose list lacks the device language falls back to its first entry, so
            // country CH with device language en gives fr.
            if (allowedLangCodes != null && !allowedLangCodes.contains(currentLanguageCode)) {
                currentLanguageCode = allowedLangCodes[0]
            }
            return currentLanguageCode
        }

    val deviceLocal: String
        get() {
            val currentCountryCode = country
            val currentLanguageCode = LocaleUtils.getLocaleLanguageCode()
            val countries = availableLanguagesForCountries[currentCountryCode]
            // When the device language is not offered in the current country, the country is
            // swapped for a table key whose list contains that language. For example, DE with
            // device fr becomes a country that lists fr. If no key lists it, the result is null.
            val modifiedCountryCode = if (!countries.isNullOrEmpty() && !countries.contains(currentLanguageCode)) availableLanguagesForCountries.filterValues { it.contains(currentLanguageCode) }.keys.firstOrNull() else currentCountryCode

            // A null swap, or a country missing from the table, gives Intl.
            return if (currentLanguageCode != null && availableLanguagesForCountries.containsKey(modifiedCountryCode))
                "$currentLanguageCode-$modifiedCountryCode"
            else "Intl"
        }

    /**
     * Builds a locale from the country code alone, so DE reads as Germany.
     */
    val countryNameInEnglish: String
        get() = Locale("", country).getDisplayCountry(englishLocale)

    /**
     * Uses the checked language rather than the raw device language.
     */
    val languageNameInEnglish: String
        get() = Locale(language).getDisplayLanguage(englishLocale)

    private val englishLocale = Locale("en")
}
