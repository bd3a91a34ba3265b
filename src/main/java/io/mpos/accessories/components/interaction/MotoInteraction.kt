/*
 * Declares the callbacks that the Moto flow drives on the interaction side, one per collection
 * step or screen. Each step reports completion through onSuccess, and skippable text steps may
 * pass null.
 */
package io.mpos.accessories.components.interaction

import io.mpos.shared.accessories.SecureFieldUiConfiguration

interface MotoInteraction : GenericInteraction {
    fun collectExpiryDate(onSuccess: (ExpiryDate) -> Unit)
    fun collectOrderType(onSuccess: (Unit) -> Unit)
    fun collectPostCode(skippable: Boolean, onSuccess: (String?) -> Unit)
    fun collectSecureFieldUiConfiguration(onSuccess: (SecureFieldUiConfiguration) -> Unit)
    fun collectStreetNumber(skippable: Boolean, onSuccess: (String?) -> Unit)

    /**
     * Prepares the CVV input step, analogous to [prepareForPanInput].
     */
    fun prepareForCvvInput(skippable: Boolean, onSuccess: (Unit) -> Unit)
    /**
     * Reports each CVV length change together with whether the current length is acceptable, while
     * panInputLengthChanged gets only the length.
     */
    fun cvvInputLengthChanged(length: Int, isValidLength: Boolean)
    fun processCvvInput(onSuccess: (Unit) -> Unit)
    fun showConfirmationScreen(confirmationTextLine1: String, confirmationTextLine2: String, onSuccess: (Unit) -> Unit)
    /**
     * Unlike MotoComponent.askForReview, the postal code and street number here are non-null.
     */
    fun reviewMotoData(cardData: CardData, postalCode: String, streetNumber: String, onSuccess: (Unit) -> Unit)

    fun secureKeyboardActionTriggered(secureKeyboardAction: SecureKeyboardAction)
}
