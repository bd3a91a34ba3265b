package io.mpos.accessories.components.interaction

/**
 * Card data entered on the accessory for a card-not-present payment. Only the masked number
 * leaves the accessory in readable form.
 */
interface CardData {
    val maskedPan: String

    val expiryDate: String?
}
