/*
 * Wraps the TLV whose value holds results of issuer scripts run before Generate AC, read as
 * alphanumeric through MappedAlphanumericTlv. The companion keeps two tag numbers, TAG used by
 * both constructors and a separate VIPA_TAG.
 */
package io.mpos.specs.emv

import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv
import io.mpos.specs.helper.ByteHelper

class TagIssuerScriptResults1 : MappedAlphanumericTlv {

    constructor(value: ByteArray) : super(TAG_BYTES, value)

    constructor(tlv: PrimitiveTlv) : this(tlv.value)

    override fun getDescription(): String = "Results of issuer scripts run before Generate AC"

    companion object {
        const val TAG: Int = 0x00DFE071
        const val VIPA_TAG: Int = 0x00DFDF29
        @JvmField
        val TAG_BYTES: ByteArray = ByteHelper.intToStrippedByteArray(TAG)
        @JvmField
        val VIPA_TAG_BYTES: ByteArray = ByteHelper.intToStrippedByteArray(VIPA_TAG)
    }
}
