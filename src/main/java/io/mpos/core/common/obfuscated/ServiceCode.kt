package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.MagstripeServiceCode

/**
 * A magnetic stripe service code as ISO 7813 defines it: the first digit tells whether the card
 * has a chip (2 or 6), the third digit which services are allowed and whether a PIN is required.
 */
internal open class ServiceCode(private val serviceCode: String) : MagstripeServiceCode {

    private val thirdDigit: Char? get() = serviceCode.getOrNull(2)

    override fun serviceCodeIndicatesChipPresent(): Boolean =
        serviceCode.firstOrNull() == '2' || serviceCode.firstOrNull() == '6'

    override fun serviceCodeIndicatesGoodsAndServicesAllowed(): Boolean =
        thirdDigit in setOf('0', '1', '2', '5', '6', '7')

    override fun serviceCodeIndicatesPINRequired(): Boolean =
        thirdDigit in setOf('0', '3', '5')

    override fun toString(): String = "ServiceCode{serviceCode='$serviceCode'}"
}
