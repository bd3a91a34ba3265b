/*
 * Declares Visa TLV references. Each one pairs a tag with HexStringMapper, a length rule and a
 * display label. Values are kept as raw hex, so the length rule is the only per-tag constraint
 * given here.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.tag

/**
 * Each reference is a nested singleton, used as Visa.TerminalTransactionQualifiers and so on, so
 * every reference exists exactly once.
 */
object Visa {

    /**
     * Ranged(IntRange(1, 32)) accepts any length from 1 to 32, both ends included.
     */
    object CustomerExclusiveData : AbstractTlvReference<HexString>(
        tag = tag("9F7C"),
        mapper = HexStringMapper,
        length = TlvDataLength.Ranged(IntRange(1, 32))
    ) {
        override val shortDescription: String = "Visa: Customer Exclusive Data"
    }

    /**
     * Three entries share Fixed(4), each its own Fixed instance holding IntRange(4, 4).
     */
    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(
        tag = tag("9F66"),
        mapper = HexStringMapper,
        length = TlvDataLength.Fixed(4)
    ) {
        override val shortDescription: String = "Visa: Terminal Transaction Qualifiers (TTQ)"
    }

    object ReaderRiskParameterRecord : AbstractTlvReference<HexString>(
        tag = tag("DF6B"),
        mapper = HexStringMapper,
        length = TlvDataLength.Fixed(4)
    ) {
        override val shortDescription: String = "Visa: Reader Risk Parameter Record "
    }

    object FormFactorIndicator : AbstractTlvReference<HexString>(
        tag = tag("9F6E"),
        mapper = HexStringMapper,
        length = TlvDataLength.Fixed(4)
    ) {
        override val shortDescription: String = "Visa: Form Factor Indicator"
    }

    object CardTransactionQualifier : AbstractTlvReference<HexString>(
        tag = tag("9F6C"),
        mapper = HexStringMapper,
        length = TlvDataLength.Fixed(2)
    ) {
        override val shortDescription: String = "Visa: Card Transaction Qualifiers (CTQ)"
    }

    /**
     * The range 7 to 16 is inclusive at both ends.
     */
    object CardAuthenticationRelatedData : AbstractTlvReference<HexString>(
        tag = tag("9F69"),
        mapper = HexStringMapper,
        length = TlvDataLength.Ranged(IntRange(7, 16))
    ) {
        override val shortDescription: String = "Visa: Card Authentication Related Data"
    }

    /**
     * Uses Flexible rather than a Fixed or Ranged length, so it is the only entry built on
     * IntRange.EMPTY.
     */
    object CardCvmLimit: AbstractTlvReference<HexString>(
        tag = tag("9F6B"),
        mapper = HexStringMapper,
        length = TlvDataLength.Flexible
    ) {
        override val shortDescription: String = "Visa: Card CVM Limit"
    }

}
