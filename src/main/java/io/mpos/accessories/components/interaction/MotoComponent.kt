/*
 * Declares the Moto steps on the accessory side. Each ask method starts one prompt and reports the
 * answer through its listener instead of returning it. setUiConfiguration sends a secure-field
 * configuration to the accessory.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.shared.accessories.SecureFieldUiConfiguration

interface MotoComponent : AccessoryComponent {
    fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener,
    )
    fun askForConfirmation(parameters: AskForConfirmationInteractionParameters, listener: AskForConfirmationListener)
    fun askForNumber(parameters: AskForNumberInteractionParameters, listener: AskForNumberListener)
    fun askForOrderType(listener: AskForOrderTypeListener)
    /**
     * Shows the collected card data with the optional postal code and house number, and uses the
     * confirmation listener for the answer.
     */
    fun askForReview(cardData: CardData, postalCode: String?, houseNumber: String?, listener: AskForConfirmationListener)
    fun askForUiConfiguration(listener: AskForUiConfigurationListener)
    /**
     * The counterpart of askForUiConfiguration: it applies a configuration instead of requesting
     * one.
     */
    fun setUiConfiguration(configuration: SecureFieldUiConfiguration)
}
