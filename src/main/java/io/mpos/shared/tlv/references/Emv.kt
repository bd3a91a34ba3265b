/*
 * Defines the catalogue of EMV data elements that the rest of the TLV code reads and writes. Each
 * nested singleton passes three things to AbstractTlvReference: a tag, a mapper that converts
 * between a typed value and the raw HexString, and a length rule (Fixed, Ranged or Flexible). Each
 * one also provides short and long descriptions. Most references reuse shared mappers such as
 * BcdNumberMapper, NumberMapper, AsciiMapper, HexStringMapper, DateMapper and TimeMapper. A few
 * define their own enum and Mapper to translate coded bytes into named cases. Some expose preset
 * builders that call tlvFromValue to produce a ready TlvPrimitiveItem, and
 * TransactionSequenceCounter adds the rule for advancing its counter.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.toHexString
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toInt
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.tag
import io.mpos.shared.tlv.references.TlvDataLength.Fixed
import java.util.Date

/**
 * Serves only as a namespace: callers reach elements as Emv.Name, and each nested object is a
 * Kotlin singleton created on first access, so adding a reference means adding another nested
 * object here.
 */
object Emv {

    /**
     * Mapped to Long through BcdNumberMapper with Fixed(2); CurrencyExponent and
     * TerminalCountryCode use the same mapper, so all three are handled as plain numbers by
     * callers.
     */
    object CurrencyCode : AbstractTlvReference<Long>(tag("5F2A"), BcdNumberMapper, Fixed(2)) {
        override val shortDescription = "Currency code"
        override val longDescription =
            "Indicates the currency code of the transaction according to ISO 4217, for example 978 for Euro"
    }

    object CurrencyExponent : AbstractTlvReference<Long>(tag("5F36"), BcdNumberMapper, Fixed(1)) {
        override val shortDescription = "Transaction Currency Exponent"
        override val longDescription =
            "Identifies the decimal point position from the right of the transaction amount according to ISO 4217"
    }

    /**
     * Wraps the one-byte code in the nested Type enum, so only the codes listed there can be
     * produced or recognised through this reference.
     */
    object TransactionType : AbstractTlvReference<TransactionType.Type>(tag("9C"), Mapper, Fixed(1)) {
        override val shortDescription = "Transaction Type"
        override val longDescription =
            "Indicates the type of financial transaction, represented by the first two digits of the ISO 8583:1987 Processing Code"

        enum class Type(val raw: HexString) {
            Purchase(hex("00")),
            Refund(hex("20"))
        }

        /**
         * Private, so Type values can only be converted through TransactionType itself; fromValue
         * and toValue are exact inverses for every listed Type.
         */
        private object Mapper : TlvMapper<Type> {
            override fun fromValue(value: Type): HexString {
                return value.raw
            }

            override fun toValue(rawData: HexString): Type? {
                // Matches by HexString equality against each enum's raw value; any other code, for
                // example hex 09, finds nothing and yields null rather than throwing.
                return Type.values().find { it.raw == rawData }
            }
        }
    }

    /**
     * Uses BcdNumberMapper with Fixed(6), while AuthorizedAmountBinary below carries the same
     * amount through NumberMapper with Fixed(4); both are typed Long, so the compiler will not
     * catch writing an amount through the wrong one.
     */
    object AuthorizedAmount : AbstractTlvReference<Long>(tag("9F02"), BcdNumberMapper, Fixed(6)) {
        override val shortDescription = "Amount, Authorized (Numeric)"
        override val longDescription =
            "Authorised amount of the transaction (excluding adjustments)"
    }

    object OtherAmount : AbstractTlvReference<Long>(tag("9F03"), BcdNumberMapper, Fixed(6)) {
        override val shortDescription = "Amount, Other (Numeric)"
        override val longDescription =
            "Secondary amount associated with the transaction representing a cashback amount"
    }

    /**
     * Binary counterpart of AuthorizedAmount: NumberMapper with Fixed(4) instead of
     * BcdNumberMapper with Fixed(6).
     */
    object AuthorizedAmountBinary : AbstractTlvReference<Long>(tag("81"), NumberMapper, Fixed(4)) {
        override val shortDescription = "Amount, Authorised (Binary)"
        override val longDescription =
            "Authorised amount of the transaction (excluding adjustments)"
    }

    /**
     * Binary counterpart of OtherAmount, using NumberMapper with Fixed(4) instead of
     * BcdNumberMapper with Fixed(6).
     */
    object OtherAmountBinary : AbstractTlvReference<Long>(tag("9F04"), NumberMapper, Fixed(4)) {
        override val shortDescription = "Amount, Authorized (Numeric)"
        override val longDescription =
            "Secondary amount associated with the transaction representing a cashback amount"
    }

    /**
     * TransactionDate and TransactionTime are both typed java.util.Date but use different mappers,
     * so the date part and the time part of one moment are written through separate references;
     * the long descriptions give the yyMMdd and HHmmss layouts.
     */
    object TransactionDate : AbstractTlvReference<Date>(tag("9A"), DateMapper, Fixed(3)) {
        override val shortDescription = "Transaction Date"
        override val longDescription = "Local date that the transaction was authorised (yyMMdd)"
    }

    object TransactionTime : AbstractTlvReference<Date>(tag("9F21"), TimeMapper, Fixed(3)) {
        override val shortDescription = "Transaction Time"
        override val longDescription = "Local time at which the transaction was performed (HHmmss)"
    }

    object TerminalCountryCode : AbstractTlvReference<Long>(tag("9F1A"), BcdNumberMapper, Fixed(2)) {
        override val shortDescription = "Terminal Country Code"
        override val longDescription =
            "Indicates the country of the terminal, represented according to ISO 3166"
    }

    /**
     * Typed String through AsciiMapper with Fixed(8), so the identifier is handled as text rather
     * than as raw hex.
     */
    object TerminalIdentification : AbstractTlvReference<String>(tag("9F1C"), AsciiMapper, Fixed(8)) {
        override val shortDescription = "Terminal Identification"
        override val longDescription =
            "Designates the unique location of a Terminal at a merchant"
    }

    /**
     * Kept as a raw HexString with Fixed(3); callers pass or read the capability bytes unchanged,
     * and the presets below supply complete values.
     */
    object TerminalCapabilities : AbstractTlvReference<HexString>(tag("9F33"), HexStringMapper, Fixed(3)) {
        override val shortDescription = "Terminal Capabilities"
        override val longDescription =
            "Indicates the card data input, CVM, and security capabilities of the terminal"

        /**
         * Each preset passes a fixed three-byte hex value to tlvFromValue, matching Fixed(3); the
         * three presets differ only in their middle byte.
         */
        fun offlinePinAndSignature(): TlvPrimitiveItem
                = tlvFromValue(hex("E0B8C8"))

        fun offlinePinPlaintextAndSignature(): TlvPrimitiveItem
                = tlvFromValue(hex("E0E8C8"))

        fun pinsAndSignature(): TlvPrimitiveItem
                = tlvFromValue(hex("E0F8C8"))
    }


    /**
     * Raw HexString with Fixed(5), read and written unchanged through HexStringMapper.
     */
    object AdditionalTerminalCapabilities :
        AbstractTlvReference<HexString>(tag("9F40"), HexStringMapper, Fixed(5)) {
        override val shortDescription = "Additional Terminal Capabilities"
        override val longDescription =
            "Indicates the data input and output capabilities of the terminal"
    }

    object TerminalType :
        AbstractTlvReference<HexString>(tag("9F35"), HexStringMapper, Fixed(1)) {

        override val shortDescription = "Terminal Status"

        override val longDescription =
            "Indicates the environment of the terminal, its communications capability, and its operational control"


        /**
         * Builds the item from the single byte hex 22, which matches the Fixed(1) length declared
         * for this tag.
         */
        fun tlvAttendedOfflineWithOnlineCapability(): TlvPrimitiveItem {
            return tlvFromValue(hex("22"))
        }
    }


    /**
     * Uses NumberMapper with Fixed(4), the same pairing as the binary amount references, so the
     * limit is handled as a plain Long.
     */
    object TerminalFloorLimit : AbstractTlvReference<Long>(tag("9F1B"), NumberMapper, Fixed(4)) {
        override val shortDescription = "Terminal Floor Limit"
        override val longDescription =
            "Indicates the floor limit in the terminal in conjunction with the AID"
    }


    /**
     * Ranged(5..16) is the same range used by ApplicationIdentifierCard and
     * ApplicationIdentifierTerminal, so a value valid for one of these three fits the others.
     */
    object DedicatedFileName :
        AbstractTlvReference<HexString>(tag("84"), HexStringMapper, TlvDataLength.Ranged(5..16)) {

        override val shortDescription = "Dedicated File (DF) Name"

        override val longDescription =
            "Identifies the name of the DF as described in ISO/IEC 7816-4"
    }


    /**
     * Same mapper and range as ApplicationIdentifierTerminal; only the tag (4F here, 9F06 there)
     * tells the card-side identifier from the terminal-side one.
     */
    object ApplicationIdentifierCard :
        AbstractTlvReference<HexString>(tag("4F"), HexStringMapper, TlvDataLength.Ranged(5..16)) {

        /**
         * Declared without an initializer, so the init block below must assign it; Kotlin rejects
         * the object if that assignment is removed.
         */
        override val shortDescription: String

        override val longDescription =
            "Identifies the application as described in ISO/IEC 7816-5"

        init {
            shortDescription = "Application Identifier (AID) - Card"
        }
    }

    object ApplicationIdentifierTerminal : AbstractTlvReference<HexString>(
        tag("9F06"),
        HexStringMapper,
        TlvDataLength.Ranged(5..16)
    ) {
        /**
         * Both descriptions are assigned in the init block instead of inline; the values end up
         * the same either way.
         */
        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Application Identifier (AID) - Terminal"
            longDescription = "Identifies the application as described in ISO/IEC 7816-5"
        }
    }

    /**
     * Text through AsciiMapper with Ranged(1..16), so an empty label lies outside the declared
     * range; ApplicationPreferredLabel uses the same limits.
     */
    object ApplicationLabel :
        AbstractTlvReference<String>(tag("50"), AsciiMapper, TlvDataLength.Ranged(1..16)) {
        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Application Label"
            longDescription =
                "Mnemonic associated with the AID according to ISO/IEC 7816-5"
        }
    }

    object ApplicationPreferredLabel :
        AbstractTlvReference<String>(tag("9F12"), AsciiMapper, TlvDataLength.Ranged(1..16)) {
        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Application Preferred Name"
            longDescription = "Preferred mnemonic associated with the AID"
        }
    }

    /**
     * Ranged(2..26) sets the bounds declared for the name text handled through AsciiMapper.
     */
    object CardHolderName :
        AbstractTlvReference<String>(tag("5F20"), AsciiMapper, TlvDataLength.Ranged(2..26)) {
        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Cardholder Name"
            longDescription =
                "Indicates cardholder name according to ISO 7813"

        }
    }

    /**
     * Kept as five raw bytes; no bit-level decoding of the verification results happens in this
     * reference.
     */
    object TerminalVerificationResults : AbstractTlvReference<HexString>(
        tag("95"),
        HexStringMapper,
        Fixed(5)
    ) {
        override val shortDescription = "Terminal Verification Results (TVR)"

        override val longDescription =
            "Status of the different functions from the Terminal perspective. The Terminal Verification Results is coded according to Annex C.5 of [EMV Book 3]"

    }


    /**
     * Eight raw bytes through HexStringMapper; the cryptogram is only carried here, never
     * interpreted.
     */
    object ApplicationCryptogram : AbstractTlvReference<HexString>(tag("9F26"), HexStringMapper, Fixed(8)) {
        override val shortDescription = "Application Cryptogram (AC)"
        override val longDescription = "Cryptogram returned by the ICC in response of the GENERATE AC or RECOVER AC command"
    }

    /**
     * Pairs the Cvm enum with its own Mapper, which reads only the method code from the first byte
     * and drops the other bytes of the Fixed(3) value.
     */
    @Suppress("unused")
    object CardholderVerificationMethodResults :
        AbstractTlvReference<CardholderVerificationMethodResults.Cvm>(tag("9F34"), Mapper, Fixed(3)) {
        override val shortDescription: String

        override val longDescription =
            "Indicates the results of the last CVM performed"

        /**
         * Each raw value is a six-bit method code, so it can be compared directly with the masked
         * first byte in toValue.
         */
        enum class Cvm(@JvmField val raw: Int) {
            PinOfflineEnciphered(0x04),
            PinOfflineEncipheredAndSignature(0x05),
            PinOfflinePlaintext(0x01),
            PinOfflinePlaintextAndSignature(0x03),
            PinOnlineEnciphered(0x02),
            Signature(0x1E),
            NoCvm(0x1F),
            Unknown(0x3F)
        }

        object Mapper : TlvMapper<Cvm> {
            /**
             * Appends hex 0000 after the code, so only the method code is written and the
             * remaining bytes of the Fixed(3) value are zero.
             */
            override fun fromValue(value: Cvm): HexString {
                return value.raw.toHexString().plus(hex("0000"))
            }

            /**
             * Only the first byte is consulted; the bits above the six-bit code are masked off, so
             * they never affect which case is chosen.
             */
            override fun toValue(rawData: HexString): Cvm? {
                // The CVM code sits in the lower six bits of the first byte
                val i = rawData[0].toInt() and 0x3F
                // For example, a first byte of 0x42 masks to 0x02 and gives PinOnlineEnciphered,
                // and 0x1E gives Signature; a masked code not listed, such as 0x06, returns null.
                return when (i) {
                    Cvm.PinOfflineEnciphered.raw -> Cvm.PinOfflineEnciphered
                    Cvm.PinOfflineEncipheredAndSignature.raw -> Cvm.PinOfflineEncipheredAndSignature
                    Cvm.PinOfflinePlaintext.raw -> Cvm.PinOfflinePlaintext
                    Cvm.PinOfflinePlaintextAndSignature.raw -> Cvm.PinOfflinePlaintextAndSignature
                    Cvm.PinOnlineEnciphered.raw -> Cvm.PinOnlineEnciphered
                    Cvm.Signature.raw -> Cvm.Signature
                    Cvm.NoCvm.raw -> Cvm.NoCvm
                    // 0x3F is the largest value the mask can produce, so Unknown matches only when
                    // all six code bits are set.
                    Cvm.Unknown.raw -> Cvm.Unknown
                    else -> null
                }
            }
        }

        init {
            shortDescription = "Cardholder Verification Method (CVM) Results"
        }
    }

    @Suppress("unused")
    object CryptogramInformationData :
        AbstractTlvReference<CryptogramInformationData.Type>(tag("9F27"), Mapper, Fixed(1)) {
        override val shortDescription: String

        override val longDescription =
            "Indicates the type of cryptogram and the actions to be performed by the terminal"

        /**
         * Every raw value uses only bits 8 and 7, so each equals itself after masking, and
         * fromValue writes a byte whose lower six bits are zero.
         */
        enum class Type(val raw: Int) {
            AAC(0x00),
            TC(0x40),
            ARQC(0x80)
        }

        object Mapper : TlvMapper<Type> {
            // Bits 8 and 7 of the CID encode the cryptogram type
            private const val BITS_8_AND_7 = 0x80 or 0x40 // 10000000 | 01000000 = 11000000

            /**
             * Writes only the type bits; any lower bits present in a card's CID byte are not
             * reproduced.
             */
            override fun fromValue(value: Type): HexString {
                return value.raw.toHexString()
            }

            override fun toValue(rawData: HexString): Type? {
                // Masks the value with 0xC0 before matching; for example 0x80 gives ARQC and 0x41
                // gives TC, while 0xC0 matches no case and returns null.
                return when (rawData.toInt() and BITS_8_AND_7) {
                    Type.AAC.raw -> Type.AAC
                    Type.TC.raw -> Type.TC
                    Type.ARQC.raw -> Type.ARQC
                    else -> null
                }
            }
        }

        init {
            shortDescription = "Cryptogram Information Data (CID)"
        }
    }

    @Suppress("UNUSED", "unused")
    object PosEntryMode :
        AbstractTlvReference<PosEntryMode.EntryMode>(tag("9F39"), Mapper, Fixed(1)) {
        override val shortDescription: String

        override val longDescription =
            "Indicates the method by which the PAN was entered, according to the first two digits of the ISO 8583:1987 POS Entry Mode"

        /**
         * Unlike the CVM and CID mappers, these codes are matched against the whole byte, so each
         * raw value must equal the received byte exactly.
         */
        enum class EntryMode(val raw: Int) {
            Magstripe(0x90),
            Emv(0x05),
            ContactlessEmv(0x07),
            ContactlessMagstripe(0x91)
        }


        object Mapper : TlvMapper<EntryMode> {
            override fun fromValue(value: EntryMode): HexString {
                return value.raw.toHexString()
            }

            override fun toValue(rawData: HexString): EntryMode? {
                // Compares the full integer with no mask; for example 0x05 gives Emv, while 0x95
                // or any other byte returns null.
                return when (rawData.toInt()) {
                    EntryMode.Magstripe.raw -> EntryMode.Magstripe
                    EntryMode.Emv.raw -> EntryMode.Emv
                    EntryMode.ContactlessEmv.raw -> EntryMode.ContactlessEmv
                    EntryMode.ContactlessMagstripe.raw -> EntryMode.ContactlessMagstripe
                    else -> null
                }
            }
        }

        init {
            shortDescription = "Point-of-Service (POS) Entry Mode"
        }
    }

    /**
     * Kept as a raw HexString rather than a number, so callers that need the counter value have to
     * convert it themselves.
     */
    object ApplicationTransactionCounter :
        AbstractTlvReference<HexString>(tag("9F36"), HexStringMapper, Fixed(2)) {

        override val shortDescription = "Application Transaction Counter (ATC)"

        override val longDescription =
            "Counter maintained by the application in the ICC (incrementing the ATC is managed by the ICC)"
    }


    /**
     * Typed Long through BcdNumberMapper with Ranged(2..4); the companion function below keeps
     * values inside SEQUENCE_COUNTER_RANGE.
     */
    object TransactionSequenceCounter :
        AbstractTlvReference<Long>(tag("9F41"), BcdNumberMapper, TlvDataLength.Ranged(2..4)) {

        override val shortDescription = "Transaction Sequence Counter"

        override val longDescription =
            "Counter maintained by the terminal that is incremented by one for each transaction"

        /**
         * The upper bound has eight decimal digits; incrementAndHandleOverflow wraps back to the
         * first value whenever this bound is exceeded.
         */
        private val SEQUENCE_COUNTER_RANGE = 1L..99999999L

        /**
         * Takes the given [counter] and *increments* it, taking into account the defined overflow
         * behavior, i.e. if the counter value was outside the range of valid sequence counter
         * values, an **overflow** occurred. In this case the counter value is reset to
         * [SEQUENCE_COUNTER_RANGE.first].
         *
         * Will return [SEQUENCE_COUNTER_RANGE.first] in case the [counter] value passed is `null`
         * to this method.
         *
         * @param counter the current sequence counter value or `null` if there has been no previous
         *  value
         * @return the incremented value or [SEQUENCE_COUNTER_RANGE.first] if the current
         *  [counter]-value is `null` or an **overflow** occurred
         */
        fun incrementAndHandleOverflow(counter: Long?): Long {
            // A null counter counts as 0, so the first counter handed out is 1; for example, 41
            // gives 42.
            val newValue = (counter ?: 0L) + 1

            // Upper-bound example: 99999999 gives 100000000, which exceeds last and returns 1.
            // Lower-bound example: 0 or a negative input gives a value below first and also
            // returns 1. Overflow example: Long.MAX_VALUE wraps to Long.MIN_VALUE on the addition
            // and therefore returns 1 as well.
            return if (newValue > SEQUENCE_COUNTER_RANGE.last || newValue < SEQUENCE_COUNTER_RANGE.first) {
                SEQUENCE_COUNTER_RANGE.first
            } else {
                newValue
            }
        }
    }

    /**
     * Ranged(0..19) includes zero, so an empty value falls inside the declared range for this tag.
     */
    object Track2EquivalentData :
        AbstractTlvReference<HexString>(tag("57"), HexStringMapper, TlvDataLength.Ranged(0..19)) {

        override val shortDescription: String

        override val longDescription: String

        init {
            shortDescription = "Track 2 Equivalent Data"
            longDescription =
                "Contains the data objects of the track 2, in accordance with [ISO/IEC 7813], excluding start sentinel, end sentinel, and LRC"
        }
    }

    /**
     * Ranged(0..10) also admits an empty value; the account number stays a raw HexString and is
     * not turned into digits here.
     */
    object Pan :
        AbstractTlvReference<HexString>(tag("5A"), HexStringMapper, TlvDataLength.Ranged(0..10)) {

        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Application Primary Account Number (PAN)"
            longDescription = "Valid cardholder account number"
        }
    }

    /**
     * A single raw byte through HexStringMapper with Fixed(1).
     */
    object PanSequenceNumber :
        AbstractTlvReference<HexString>(tag("5F34"), HexStringMapper, Fixed(1)) {
        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Application Primary Account Number (PAN) Sequence Number (PSN)"
            longDescription = "Identifies and differentiates cards with the same PAN"
        }
    }


    /**
     * Flexible places no declared bound on length, and HexStringMapper treats the whole template
     * content as one HexString without splitting out the items inside it.
     */
    object IssuerScriptTemplate1 :
        AbstractTlvReference<HexString>(tag("71"), HexStringMapper, TlvDataLength.Flexible) {
        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Issuer Script Template 1"
            longDescription =
                "Contains proprietary issuer data for transmission to the ICC before the second GENERATE AC command"
        }
    }

    /**
     * Same shape as IssuerScriptTemplate1; only the tag (72 instead of 71) and the descriptions
     * differ.
     */
    object IssuerScriptTemplate2 :
        AbstractTlvReference<HexString>(tag("72"), HexStringMapper, TlvDataLength.Flexible) {
        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Issuer Script Template 2"
            longDescription =
                "Contains proprietary issuer data for transmission to the ICC after the second GENERATE AC command"
        }
    }

    object AuthorizationCode :
        AbstractTlvReference<HexString>(tag("89"), HexStringMapper, Fixed(6)) {

        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Authorization Code"
            longDescription =
                "Value generated by the authorisation authority for an approved transaction"
        }

        /**
         * Six zero bytes, matching Fixed(6); AcquirerIdentifier offers the same all-zero default.
         */
        fun default(): TlvPrimitiveItem = tlvFromValue(hex("000000000000"))
    }

    object AuthorizationResponseCode :
        AbstractTlvReference<String>(tag("8A"), AsciiMapper, Fixed(2)) {

        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Authorization Response Code"
            longDescription = "Code that defines the disposition of a message"
        }

        /**
         * Passes the String "00" through AsciiMapper, so the value is two text characters rather
         * than hex bytes; since this reference is typed String, a HexString cannot be passed here.
         */
        fun approved(): TlvPrimitiveItem = tlvFromValue("00")

        /**
         * Same text form as approved(), built from the two characters "05".
         */
        fun genericDecline(): TlvPrimitiveItem = tlvFromValue("05")
    }

    /**
     * Ranged(8..16) sets the declared bounds for the raw authentication bytes.
     */
    object IssuerAuthenticationData :
        AbstractTlvReference<HexString>(tag("91"), HexStringMapper, TlvDataLength.Ranged(8..16)) {

        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Issuer Authentication Data"
            longDescription = "Data sent to the ICC for online issuer authentication"
        }
    }

    /**
     * Ranged(0..32) admits an empty value; the content is passed on as raw hex with no
     * interpretation.
     */
    object IssuerApplicationData :
        AbstractTlvReference<HexString>(tag("9F10"), HexStringMapper, TlvDataLength.Ranged(0..32)) {

        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Issuer Application Data"
            longDescription =
                "Contains proprietary application data for transmission to the issuer in an online transaction"
        }
    }

    /**
     * Ranged(0..252) allows the list to be empty; entries stay raw and are not split into
     * individual methods here.
     */
    @Suppress("unused")
    object CardholderVerificationMethodList :
        AbstractTlvReference<HexString>(tag("8E"), HexStringMapper, TlvDataLength.Ranged(0..252)) {

        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Cardholder Verification Method (CVM) List"
            longDescription = "Identifies a method of verification of the cardholder supported by the application"
        }
    }


    /**
     * Two raw bytes with Fixed(2); no capability bits are decoded in this reference.
     */
    object ApplicationInterchangeProfile :
        AbstractTlvReference<HexString>(tag("82"), HexStringMapper, Fixed(2)) {
        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Application Interchange Profile (AIP)"
            longDescription =
                "Indicates the capabilities of the card to support specific functions in the application"
        }
    }


    /**
     * Two raw bytes with Fixed(2), handled like the AIP above.
     */
    object TransactionStatusInformation :
        AbstractTlvReference<HexString>(tag("9B"), HexStringMapper, Fixed(2)) {

        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Transaction Status Information (TSI)"
            longDescription = "Indicates the functions performed in a transaction"
        }
    }

    /**
     * Fixed(4) raw bytes; this reference only carries the number and does not generate it.
     */
    @Suppress("unused")
    object UnpredictableNumber :
        AbstractTlvReference<HexString>(tag("9F37"), HexStringMapper, Fixed(4)) {

        override val shortDescription: String
        override val longDescription: String

        init {
            shortDescription = "Unpredictable Number (UN)"
            longDescription =
                "Value to provide variability and uniqueness to the generation of a cryptogram"
        }
    }

    /**
     * Kept as a raw HexString, unlike TransactionDate, which converts through DateMapper; callers
     * comparing dates must decode these values themselves.
     */
    @Suppress("unused")
    object ApplicationExpirationDate :
        AbstractTlvReference<HexString>(tag("5F24"), HexStringMapper, Fixed(3)) {
        override val shortDescription = "Application Expiration Date"
        override val longDescription = "Date after which application expires"
    }

    @Suppress("unused")
    object ApplicationEffectiveDate :
        AbstractTlvReference<HexString>(tag("5F25"), HexStringMapper, Fixed(3)) {
        override val shortDescription = "Application Effective Date"
        override val longDescription = "Date from which the application may be used"
    }

    /**
     * Two raw bytes with Fixed(2), passed through unchanged.
     */
    @Suppress("unused")
    object ServiceCode :
        AbstractTlvReference<HexString>(tag("5F30"), HexStringMapper, Fixed(2)) {
        override val shortDescription = "Service Code"
        override val longDescription = "Service code as defined in ISO/IEC 7813 for track 1 and track 2"
    }

    /**
     * The three issuer action code references share Fixed(5), the same length as
     * TerminalVerificationResults, and differ only in tag and descriptions.
     */
    @Suppress("unused")
    object IssuerActionCodeDefault :
        AbstractTlvReference<HexString>(tag("9F0D"), HexStringMapper, Fixed(5)) {
        override val shortDescription = "Issuer Action Code - Default"
        override val longDescription =
            "Specifies the issuer’s conditions that cause a transaction to be rejected if it might have been approved online, but the terminal is unable to process the transaction online"
    }

    @Suppress("unused")
    object IssuerActionCodeDenial :
        AbstractTlvReference<HexString>(tag("9F0E"), HexStringMapper, Fixed(5)) {
        override val shortDescription = "Issuer Action Code - Denial"
        override val longDescription =
            "Specifies the issuer’s conditions that cause the denial of a transaction without attempt to go online"
    }

    @Suppress("unused")
    object IssuerActionCodeOnline :
        AbstractTlvReference<HexString>(tag("9F0F"), HexStringMapper, Fixed(5)) {
        override val shortDescription = "Issuer Action Code - Online"
        override val longDescription =
            "Specifies the issuer’s conditions that cause a transaction to be transmitted online"
    }

    @Suppress("unused")
    object ApplicationUsageControl :
        AbstractTlvReference<HexString>(tag("9F07"), HexStringMapper, Fixed(2)) {
        override val shortDescription = "Application Usage Control (AUC)"
        override val longDescription =
            "Indicates issuer’s specified restrictions on the geographic usage and services allowed for the application"
    }

    /**
     * Shares its mapper, length and long description with ApplicationVersionNumberTerminal; only
     * the tag (9F08 for the chip, 9F09 for the terminal) separates the two.
     */
    @Suppress("unused")
    object ApplicationVersionNumberChip :
        AbstractTlvReference<HexString>(tag("9F08"), HexStringMapper, Fixed(2)) {
        override val shortDescription = "Application Version Number - Chip"
        override val longDescription =
            "Version number assigned by the payment system for the application"
    }

    @Suppress("unused")
    object ApplicationVersionNumberTerminal :
        AbstractTlvReference<HexString>(tag("9F09"), HexStringMapper, Fixed(2)) {
        override val shortDescription = "Application Version Number - Terminal"
        override val longDescription =
            "Version number assigned by the payment system for the application"
    }

    /**
     * A single raw byte with Fixed(1).
     */
    @Suppress("unused")
    object IssuerCodeTableIndex :
        AbstractTlvReference<HexString>(tag("9F11"), HexStringMapper, Fixed(1)) {
        override val shortDescription = "Issuer Code Table Index"
        override val longDescription =
            "Indicates the code table according to ISO/IEC 8859 for displaying the Application Preferred Name"
    }

    @Suppress("unused")
    object AcquirerIdentifier :
        AbstractTlvReference<HexString>(tag("9F01"), HexStringMapper, Fixed(6)) {
        override val shortDescription = "Acquirer Identifier"
        override val longDescription =
            "Uniquely identifies the acquirer within each payment system"
        /**
         * Six zero bytes, matching Fixed(6), as in AuthorizationCode.default().
         */
        fun default(): TlvPrimitiveItem = tlvFromValue(hex("000000000000"))
    }

    /**
     * Eight raw bytes with Fixed(8) through HexStringMapper, unlike TerminalIdentification, which
     * maps its eight units as ASCII text.
     */
    @Suppress("unused")
    object InterfaceDeviceSerialNumber :
        AbstractTlvReference<HexString>(tag("9F1E"), HexStringMapper, Fixed(8)) {
        override val shortDescription = "Interface Device (IFD) Serial Number"
        override val longDescription =
            "Unique and permanent serial number assigned to the IFD by the manufacturer"
    }

    @Suppress("unused")
    object IssuerCountryCode :
        AbstractTlvReference<HexString>(tag("5F28"), HexStringMapper, Fixed(2)) {
        override val shortDescription = "Issuer Country Code"
        override val longDescription =
            "Indicates the country of the issuer according to ISO 3166"
    }

    /**
     * Two raw bytes with Fixed(2), passed through unchanged.
     */
    @Suppress("unused")
    object DataAuthenticationCode :
        AbstractTlvReference<HexString>(tag("9F45"), HexStringMapper, Fixed(2)) {
        override val shortDescription = "Data Authentication Code"
        override val longDescription =
            "An issuer assigned value that is retained by the terminal during the verification process of the Signed Static Application Data"
    }

    @Suppress("unused")
    object TransactionCategoryCode :
        AbstractTlvReference<HexString>(tag("9F53"), HexStringMapper, Fixed(1)) {
        override val shortDescription = "Transaction Category Code"
        /**
         * Builds the item from the single byte hex 52, matching Fixed(1).
         */
        fun default(): TlvPrimitiveItem = tlvFromValue(hex("52"))
    }

    @Suppress("unused")
    object MerchantNameAndLocation :
        AbstractTlvReference<String>(tag("9F4E"), AsciiMapper, TlvDataLength.Flexible) {
        override val shortDescription = "Merchant Name and Location"
        /**
         * Encodes the literal text through AsciiMapper; because the length is Flexible, no
         * declared bound applies to the text's length.
         */
        fun generic(): TlvPrimitiveItem = tlvFromValue("Merchant Name and Location")
    }
}
