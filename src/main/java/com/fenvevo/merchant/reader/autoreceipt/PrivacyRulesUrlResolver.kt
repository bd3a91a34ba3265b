/*
 * Maps a merchant country code to the automatic-receipts rules page for that locale.
 */
package com.fenvevo.merchant.reader.autoreceipt

object PrivacyRulesUrlResolver {
    private const val defaultRuleUrl =
        "https://www.payments.example/en-gb/automatic-receipts-rules/"

    private val urlsMap: Map<String, String> = mapOf(
        "CL" to "https://www.payments.example/es-cl/reglas-recibos-automaticos/",
        "FR" to "https://www.payments.example/fr-fr/regles-recus-automatiques/",
        "IE" to "https://www.payments.example/en-ie/automatic-receipts-rules/",
        "IT" to "https://www.payments.example/it-it/regole-ricevute-automatiche/",
        "ES" to "https://www.payments.example/es-es/reglas-recibos-automaticos/",
        "UK" to "https://www.payments.example/en-gb/automatic-receipts-rules/",
    )

    /**
     * The lookup needs an exact, case-sensitive key match. Any other code falls back to
     * defaultRuleUrl, which is the same address as the UK entry.
     */
    @JvmStatic
    fun resolvePrivacyRulesUrl(merchantCountryCode: String): String =
        urlsMap[merchantCountryCode] ?: defaultRuleUrl
}
