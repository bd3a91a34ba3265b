/*
 * Groups singleton references for a set of card-scheme tags. Each one keeps its value as raw hex
 * through HexStringMapper and declares a length rule. tlvFromValue applies that rule through
 * fitIn, while lookups simply match the tag.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.tag

object Mastercard {

    /**
     * The encoded value is fitted into the range 1..8.
     */
    object TerminalRiskManagementData: AbstractTlvReference<HexString>(tag("9F1D"), HexStringMapper, TlvDataLength.Ranged(1..8)) {
        override val shortDescription = "Mastercard: Terminal Risk Management Data"
    }

    /**
     * Flexible length, so no fixed bound is declared for fitting.
     */
    object ThirdPartyData: AbstractTlvReference<HexString>(tag("9F6E"), HexStringMapper, TlvDataLength.Flexible) {
        override val shortDescription = "Mastercard: Third Party Data"
    }

    /**
     * The lower bound 0 lets an empty value stand.
     */
    object MagstripeTrack2Data: AbstractTlvReference<HexString>(tag("9F6B"), HexStringMapper, TlvDataLength.Ranged(0..19)) {
        override val shortDescription = "Mastercard: Track 2 Data"
    }

    /**
     * Fixed(2) fits every built value to exactly two units.
     */
    object MagstripeApplicationVersionNumberIcc: AbstractTlvReference<HexString>(tag("9F6C"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription = "Mastercard: M/Stripe Application version Number"
    }

    object MagstripeApplicationVersionNumberTerminal: AbstractTlvReference<HexString>(tag("9F6D"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription = "Mastercard: Magstripe Application Version Number"

        /**
         * Builds this tag with a zero value; 0000 already matches the Fixed(2) length.
         */
        fun unused(): TlvPrimitiveItem {
            return tlvFromValue(hex("0000"))
        }
    }

    /**
     * Private constant used only for the Udol reference's fixed length below.
     */
    private const val UDOL_LENGTH = 16
    object Udol: AbstractTlvReference<HexString>(tag("9F69"), HexStringMapper, TlvDataLength.Fixed(UDOL_LENGTH)) {
        override val shortDescription = "Mastercard: UDOL"
    }

}
