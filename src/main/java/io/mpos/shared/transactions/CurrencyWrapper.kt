/*
 * Wraps a Currency with metadata that is loaded once from a bundled JSON asset into a companion
 * map shared by all instances. It also formats BigDecimal amounts according to that metadata.
 * Every constructor call and every currencyForIsoNumber call runs the companion init first, so the
 * map is filled before any lookup. Construction then copies the symbol, number, exponent and name
 * out of the currency's map entry. formatAmount builds a DecimalFormat for the locale that is
 * fixed to the currency's exponent, and the other two formatters build on its output.
 */
package io.mpos.shared.transactions

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.AssetsHandler
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.serialization.Serializable

class CurrencyWrapper @JvmOverloads constructor(
    currency: Currency?,
    val locale: Locale = Locale.getDefault()
) {

    companion object {
        private const val CURRENCY_ASSET_REFERENCE = "io.payworks.mpos.resources/currencies.json"

        /**
         * Keyed by Currency and read by every lookup; it stays empty until init has run.
         */
        private val AVAILABLE_CURRENCY_METADATA = mutableMapOf<Currency, CurrencyData>()

        // Loads the currency metadata from the bundled assets on first use
        @Synchronized
        private fun init() {
            // An empty map means the asset has not been loaded yet, so a load that yields no
            // entries is retried on the next call.
            if (AVAILABLE_CURRENCY_METADATA.isEmpty()) {
                AVAILABLE_CURRENCY_METADATA.putAll(
                    AssetsHandler.getInstance().mapJSONAssetGeneric(
                        CURRENCY_ASSET_REFERENCE,
                        Currency::class.java,
                        CurrencyData::class.java
                    )
                )
            }
        }

        @JvmStatic
        fun currencyForIsoNumber(isoNumber: Int): Currency {
            init()
            // Linear scan in insertion order; the first currency whose metadata carries the number
            // wins when numbers are duplicated.
            for ((key, value) in AVAILABLE_CURRENCY_METADATA.entries) {
                if (value.isoNumber == isoNumber) {
                    return key
                }
            }
            // An unmatched number returns UNKNOWN instead of throwing.
            return Currency.UNKNOWN
        }
    }

    private val _currency: Currency
    private val currencyMetadata: CurrencyData

    val isoCode: String
    val symbol: String?
    val isoNumber: Int
    val formattedIsoNumber: String
    val exponent: Int
    val name: String?


    init {
        // Fills the map before the lookup below; without this, the first wrapper created would
        // find no metadata and throw.
        init()
        if (currency == null) {
            throw MposRuntimeException(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Trying to create currency metadata without valid reference"
                )
            )
        }
        _currency = currency
        val tempCurrencyData = Companion.AVAILABLE_CURRENCY_METADATA[currency]
        // A currency missing from the asset fails construction, so every wrapper that exists has
        // metadata.
        if (tempCurrencyData == null)
            throw MposRuntimeException(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "No currency information available for ${currency.name}"
                )
            )
        currencyMetadata = tempCurrencyData

        isoCode = currency.name
        symbol = currencyMetadata.symbol
        isoNumber = currencyMetadata.isoNumber
        // Zero-padded to three digits, so 36 becomes "036".
        formattedIsoNumber = String.format("%03d", currencyMetadata.isoNumber)
        exponent = currencyMetadata.exponent
        name = currencyMetadata.name
    }

    fun formatAmount(amount: BigDecimal?): String {
        // The other formatters pass this empty string through, so formatAmountAndCurrency then
        // returns only the symbol or code plus a space.
        if (amount == null) return ""

        val numberFormat = DecimalFormat()

        val ds = DecimalFormatSymbols.getInstance(locale)

        numberFormat.decimalFormatSymbols = ds

        // Equal minimum and maximum fix the number of fraction digits: with exponent 2 in an
        // English locale, 5 formats as "5.00" and 1.005 rounds HALF_UP to "1.01". Exponent 0
        // prints no decimal separator.
        numberFormat.minimumFractionDigits = exponent
        numberFormat.maximumFractionDigits = exponent
        numberFormat.roundingMode = RoundingMode.HALF_UP
        numberFormat.isGroupingUsed = true
        return numberFormat.format(amount)
    }

    fun formatAmountAndCurrency(amount: BigDecimal?): String {
        val amountString = formatAmount(amount)

        // A symbol goes before the amount; without a symbol, the ISO code goes after it.
        return if (symbol == null) {
            "$amountString $isoCode"
        } else {
            "$symbol $amountString"
        }
    }

    /**
     * Formats any amount into a string without decimal separators or currency symbols
     */
    fun formatAmountOnlyDigits(amount: BigDecimal?): String {
        val amountString = formatAmount(amount)
        val regex = Regex("[^0-9]")

        // Removes grouping, separator and sign, so "1,234.50" becomes "123450", the amount in
        // units of the last fraction digit.
        return regex.replace(amountString, "")
    }

    /**
     * Per-currency metadata; exponent sets the number of fraction digits that formatAmount uses.
     */
    @Serializable
    data class CurrencyData(
        var exponent: Int = 0,
        var isoNumber: Int = 0,
        var name: String? = null,
        var symbol: String? = null
    )
}
