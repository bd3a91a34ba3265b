/*
 * Picks one locale from the card's preferred languages, the terminal's languages and a merchant
 * preference. evaluate returns the merchant locale only when the
 * PREFER_MERCHANT_LANGUAGE_FOR_ACCESSORY_PROMPTS behavior is set and the card lists that language.
 * Otherwise it walks the card languages in order and takes the first one LocalizationServer maps
 * onto a terminal language, or null.
 */
package io.mpos.shared.workflows.evaluator

import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.provider.ProcessingOptions
import java.util.EnumSet
import java.util.Locale

object LanguageEvaluator {

    @JvmStatic
    fun evaluate(cardLanguages: List<Locale>, terminalLanguages: List<Locale>, merchantPreference: Locale, behaviors: EnumSet<ProcessingOptions.Behavior>) : LanguageEvaluationResult {
        return LanguageEvaluationResult(
                if (preferUseOfMerchantLanguage(behaviors) && cardSupportsMerchantLanguage(cardLanguages, merchantPreference))
                    merchantPreference
                else
                    supportedWithHighestPreference(cardLanguages, terminalLanguages)
                )
    }

    private fun preferUseOfMerchantLanguage(behaviors: EnumSet<ProcessingOptions.Behavior>): Boolean {
        return behaviors.contains(ProcessingOptions.Behavior.PREFER_MERCHANT_LANGUAGE_FOR_ACCESSORY_PROMPTS)
    }

    private fun cardSupportsMerchantLanguage(languages: List<Locale>, locale: Locale): Boolean {
        // Compares language codes only, so a card locale "de" with any country matches a merchant
        // locale "de_AT".
        return languages.any { it.language == locale.language }
    }

    private fun supportedWithHighestPreference(languages: List<Locale>, supportedLanguages: List<Locale>): Locale? {
        // Card list order is preference order, so the earliest supported card language wins
        // regardless of terminal list order.
        for (language in languages) {
            val supported = LocalizationServer.getSupportedLocale(language, supportedLanguages)
            if (supported != null) {
                return supported
            }
        }
        return null
    }
}
