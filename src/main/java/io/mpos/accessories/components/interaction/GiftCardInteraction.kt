/*
 * Adds gift-card steps to the generic PAN flow: an extended account number and secure keyboard
 * actions.
 */
package io.mpos.accessories.components.interaction

interface GiftCardInteraction : GenericInteraction {
    fun collectGiftcardExtendedAccountNumber(skippable: Boolean, onSuccess: (String?) -> Unit)

    fun secureKeyboardActionTriggered(secureKeyboardAction: SecureKeyboardAction)
}
