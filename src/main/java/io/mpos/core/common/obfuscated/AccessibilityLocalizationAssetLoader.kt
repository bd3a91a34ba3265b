/*
 * Loads the accessibility texts for a locale from a bundled JSON asset and decodes them with the
 * shared backend mapper. LocalizationServer first maps the requested locale to a supported one. If
 * that attempt throws MposRuntimeException, the load is retried once with
 * LocalizationServer.FALLBACK_DEFAULT. An IOException from either attempt becomes an
 * MposRuntimeException of type SDK_RESOURCES_NOT_FOUND.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.payworks.services.response.backendObjectMapper
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationData
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationLoader
import io.mpos.utils.readEntireStreamAsString
import kotlinx.serialization.decodeFromString
import java.io.IOException
import java.util.Locale

class AccessibilityLocalizationAssetLoader(private val assetsHandler: AssetsHandler) : AccessibilityLocalizationLoader {

    private fun loadLocalizationData(language: Locale): AccessibilityLocalizationData {
        val validLanguage = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(language)
        val assetPath = buildAssetPath(validLanguage)
        val inputStream = assetsHandler.resolveAndCheckAsset(assetPath)
        return backendObjectMapper.decodeFromString(inputStream.readEntireStreamAsString())
    }

    /**
     * The locale is inserted through Locale.toString, so Locale("de") gives accessibility-de.json
     * and Locale("de", "DE") gives accessibility-de_DE.json.
     */
    private fun buildAssetPath(language: Locale)
        = "io.payworks.mpos.l10n/accessibility/accessibility-$language.json"

    override fun load(locale: Locale): AccessibilityLocalizationData {
        try {
            return try {
                loadLocalizationData(locale)
            } catch (e: MposRuntimeException) {
                // An MposRuntimeException thrown by this fallback attempt is not caught here and
                // reaches the caller.
                loadLocalizationData(LocalizationServer.FALLBACK_DEFAULT)
            }
        } catch (e: IOException) {
            throw MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND,
                    "Accessibility localizations for language $locale could not be resolved. Exception: ${e.message}")
        }
    }

}
