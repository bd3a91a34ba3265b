package io.mpos.accessories.components.interaction

import io.mpos.shared.provider.CardHelper

/**
 * The card number, expiry date and CVV as the accessory returned them.
 */
class DefaultCardData(
    val cardNumber: String,
    override val expiryDate: String?,
    val cvv: String?
) : CardData {

    override val maskedPan: String
        get() = CardHelper.maskAccountNumber(cardNumber)
}
