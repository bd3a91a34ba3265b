/*
 * Looks up country metadata (name, ISO number, currency) from a JSON asset. The asset is loaded
 * once into a map keyed by Country, which the companion and all instances share. Instances find
 * their entry when they are built, and the companion offers lookups by country or by ISO number.
 * AssetsHandler must be set up before the first lookup.
 */
package io.mpos.shared.transactions

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.helper.AssetsHandler
import io.mpos.transactions.Currency
import kotlinx.serialization.Serializable

class CountryWrapper constructor(country: Country?) {
    companion object {
        private const val COUNTRY_ASSET_REFERENCE = "io.payworks.mpos.resources/countries.json"
        /**
         * The map is loaded on first access and throws NullPointerException if AssetsHandler is
         * not set up. Lazy caches only a successful result, so a later access tries again.
         */
        @get:Synchronized
        private val metaData: Map<Country, CountryData> by lazy {
            (AssetsHandler.getInstance()
                    ?: throw NullPointerException("AssetsHandler.init needs to be called first"))
                    .mapJSONAssetGeneric(
                            COUNTRY_ASSET_REFERENCE, Country::class.java, CountryData::class.java).also {
                        AVAILABLE_COUNTRY_METADATA = it
                    }
        }

        /**
         * A null or unknown country throws MposRuntimeException from the constructor; only a
         * missing currency gives UNKNOWN.
         */
        @JvmStatic
        fun currencyForCountry(country: Country?): Currency =
                CountryWrapper(country).getCurrency() ?: Currency.UNKNOWN

        @JvmStatic
        fun currencyForCountryIsoNumber(isoNumber: Int): Currency =
                (metaData.entries.find { it.value.getIsoNumber() == isoNumber })?.value?.let {
                    return it.getCurrency() ?: Currency.UNKNOWN
                } ?: Currency.UNKNOWN

        private lateinit var AVAILABLE_COUNTRY_METADATA: Map<Country, CountryData>

        /**
         * Returns the enum name of the first matching country only when it has two characters,
         * otherwise an empty string.
         */
        @JvmStatic
        fun alpha2IsoCodeForIsoNumber(isoNumber: Int) =
                metaData.entries.find { e -> e.value.getIsoNumber() == isoNumber }?.let {
                    val code = it.key.name
                    if (code.length == 2) code else ""
                } ?: ""
    }

    private val country: Country = country ?: throw MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY,
            "Trying to create country metadata without valid reference")

    /**
     * Both checks run during construction, so an instance only exists for a non-null country that
     * has an entry in the asset.
     */
    private val countryMetadata: CountryData =
        metaData[this.country] ?: throw MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY,
                "No country information available for ${this.country.name}")

    fun getName() = countryMetadata.getName()
    fun getIsoNumber() = countryMetadata.getIsoNumber()
    fun getCurrency() = countryMetadata.getCurrency()
    fun getIsoCode() = country.name


    @Serializable
    class CountryData {
        private val currency: Currency? = null
        private var isoNumber: Int = 0
        private var name: String? = null

        fun getCurrency(): Currency? = currency
        fun getIsoNumber(): Int = isoNumber
        fun getName(): String? = name
        fun setIsoNumber(isoNumber: Int) {
            this.isoNumber = isoNumber
        }
        fun setName(name: String?) {
            this.name = name
        }
    }
}
