/*
 * Loads receipt localization text from a bundled JSON asset and decodes it into a
 * ReceiptLocalization. loadLocalization first checks the locale through LocalizationServer, which
 * can fall back to the language. It then builds the asset path, reads the whole stream and decodes
 * it with the backend mapper. If that fails with an MposRuntimeException, it retries once with the
 * default locale. An IOException becomes a resources-not-found error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.payworks.services.response.backendObjectMapper
import io.mpos.shared.receipt.ReceiptLocalization
import io.mpos.utils.readEntireStreamAsString
import kotlinx.serialization.decodeFromString

import java.io.IOException
import java.util.Locale

class ReceiptLocalizationLoader(
        private val assetsHandler: AssetsHandler
) {

    private val tag = "ReceiptAssetsLoader"

    private fun readLocalization(local: Locale): ReceiptLocalization {
        val localeChecked = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(local)

        val assetPath = buildAssetPath(localeChecked)

        val objectMapper = backendObjectMapper

        val localizationString = assetsHandler.resolveAndCheckAsset(assetPath).readEntireStreamAsString()

        return objectMapper.decodeFromString<ReceiptLocalization>(localizationString)
    }

    private fun buildAssetPath(locale: Locale): String {
        // For a checked locale of de_DE, the path is
        // io.payworks.mpos.l10n/receipts/receipt-de_DE.json.
        return "io.payworks.mpos.l10n/receipts/receipt-${locale.language}_${locale.country}.json"
    }

    fun loadLocalization(local: Locale): ReceiptLocalization {
        try {
            return readLocalization(local)
        } catch (e: MposRuntimeException) {
            // Errors from this fallback read are not caught here and reach the caller.
            return readLocalization(LocalizationServer.FALLBACK_DEFAULT)
        } catch (e: IOException) {
            throw MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "Receipt localization for '$local' could not be resolved")
        }
    }

}
