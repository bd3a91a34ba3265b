/*
 * Describes one card payment scheme (name, AIDs, BIN include and exclude lists, magstripe flags)
 * using data from a bundled JSON asset. All instances share one companion map, keyed by the
 * scheme's serialized form. The map is filled on first use from the asset, plus an empty entry for
 * UNKNOWN. The constructor and the static lookups call internalInit before reading the map. A null
 * scheme falls back to UNKNOWN, and missing data yields null, false or an empty array.
 */
package io.mpos.shared.paymentdetails

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSchemeSerializer
import kotlinx.serialization.Serializable

class PaymentDetailsSchemesContainer(scheme: PaymentDetailsScheme?) {

    val key: String

    val schemeName: String?
    val aids: Array<String>?
    val BINNumberRanges: Array<IntArray>?
    val BINNumberExcludes: Array<IntArray>?
    val isMagstripeSupported: Boolean
    val isMagstripeLimitServiceCodeChecks: Boolean
    val isMagstripeForcePin: Boolean
    val isMagstripeAllowPinBypass: Boolean
    val magstripeCoBrandedBins: IntArray

    init {
        // This must run before the lookups below, or an unloaded map would leave every field at
        // its default.
        internalInit()
        // The serialized scheme is the map key, so the asset's top-level keys must match the
        // serializer's output.
        key = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme ?: PaymentDetailsScheme.UNKNOWN)
        schemeName = data[key]?.name
        aids = data[key]?.aids
        BINNumberRanges = data[key]?.bins?.included
        BINNumberExcludes = data[key]?.bins?.excluded
        isMagstripeSupported = data[key]?.magstripeSupported ?: false
        isMagstripeLimitServiceCodeChecks = data[key]?.magstripeLimitServiceCodeChecks ?: false
        isMagstripeForcePin = data[key]?.magstripeForcePin ?: false
        isMagstripeAllowPinBypass = data[key]?.magstripeAllowPinBypass ?: false
        magstripeCoBrandedBins = data[key]?.magstripeCoBrandedBins ?: intArrayOf()
    }

    companion object {
        private const val assetFile = "io.payworks.mpos.resources/schemes.json"
        private val data = LinkedHashMap<String, PaymentDetailsSchemeData>()

        @Synchronized
        private fun internalInit() {
            // The empty check makes loading happen once, and the UNKNOWN entry added below keeps
            // the map non-empty even if the asset yields nothing.
            if (data.isEmpty()) {
                data.putAll(AssetsHandler.getInstance().mapJSONAsset(assetFile, PaymentDetailsSchemeData::class.java))

                //we add unknown card type object
                val unknownKey = PaymentDetailsSchemeSerializer.getInstance().serialize(PaymentDetailsScheme.UNKNOWN)
                // This is put after putAll, so it replaces any asset entry with the same key.
                data[unknownKey] = makeUnknownObj()
            }
        }

        private fun makeUnknownObj(): PaymentDetailsSchemeData {
            val data = PaymentDetailsSchemeData()
            // Only a bins object is set, so UNKNOWN has a null name, null AIDs and null included
            // and excluded lists.
            data.bins = PaymentDetailsSchemeDataBins()
            return data
        }

        @JvmStatic
        fun getAidsForScheme(paymentDetailsScheme: PaymentDetailsScheme?): Array<String> {
            internalInit()
            val s = PaymentDetailsSchemeSerializer.getInstance().serialize(paymentDetailsScheme ?: PaymentDetailsScheme.UNKNOWN)
            // Unlike the instance field aids, this returns an empty array instead of null when no
            // AIDs exist.
            return data[s]?.aids ?: arrayOf()
        }

        @JvmStatic
        fun getAllValidSchemes(): List<PaymentDetailsScheme> {
            // The capacity is the enum count minus one because UNKNOWN is skipped; this reads only
            // the enum, so it does not call internalInit.
            val list: MutableList<PaymentDetailsScheme> = ArrayList(PaymentDetailsScheme.values().size - 1)
            for (scheme in PaymentDetailsScheme.values()) {
                if (scheme != PaymentDetailsScheme.UNKNOWN) {
                    list.add(scheme)
                }
            }
            return list
        }

        @JvmStatic
        fun schemeNameForScheme(scheme: PaymentDetailsScheme?): String? {
            internalInit()
            val s = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme ?: PaymentDetailsScheme.UNKNOWN)
            // This returns null for UNKNOWN, because its entry never gets a name.
            return data[s]?.name
        }
    }

    //region sub classes
    @Serializable
    data class PaymentDetailsSchemeData(
        var aids: Array<String>? = null,
        var bins: PaymentDetailsSchemeDataBins? = null,
        var name: String? = null,
        var magstripeSupported: Boolean = false,
        var magstripeAllowPinBypass: Boolean = false,
        var magstripeForcePin: Boolean = false,
        var magstripeLimitServiceCodeChecks: Boolean = false,
        var magstripeCoBrandedBins: IntArray = intArrayOf()
    )

    @Serializable
    data class PaymentDetailsSchemeDataBins(
        var included: Array<IntArray>? = null,
        var excluded: Array<IntArray>? = null
    )
    //endregion
}
