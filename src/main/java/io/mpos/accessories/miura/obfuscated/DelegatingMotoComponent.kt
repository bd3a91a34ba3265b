/*
 * Adapts the Miura interaction component to the MOTO interface. Abort, card data, confirmation and
 * number prompts, along with the busy flag, are passed straight to the one interaction component
 * given at construction. The order type, review and UI configuration prompts never reach the
 * device: each answers its listener at once, on the calling thread, with a fixed result. Callers
 * that expect the user to choose or review something get no user input from those methods.
 */
package io.mpos.accessories.miura.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.shared.accessories.SecureFieldUiConfiguration

/**
 * [MotoComponent] that forwards card data, confirmation and number prompts to the interaction component
 * and answers the remaining MOTO prompts with fixed results.
 */
class DelegatingMotoComponent(private val interactionComponent: MiuraInteractionComponent) : MotoComponent {
    override fun abort() {
        interactionComponent.abort()
    }

    override fun askForCardDataWithParameters(parameters: AskForCardDataParameters, listener: AskForCardDataListener) {
        interactionComponent.askForCardDataWithParameters(parameters, listener)
    }

    override fun askForConfirmation(parameters: AskForConfirmationInteractionParameters, listener: AskForConfirmationListener) {
        interactionComponent.askForConfirmation(parameters, listener)
    }

    override fun askForNumber(parameters: AskForNumberInteractionParameters, listener: AskForNumberListener) {
        interactionComponent.askForNumber(parameters, listener)
    }

    /**
     * Reports success at once with a null order type, without prompting.
     */
    override fun askForOrderType(listener: AskForOrderTypeListener) {
        listener.success(null)
    }

    /**
     * Always confirms with OK; the card data, amount and currency are neither shown nor checked.
     */
    override fun askForReview(cardData: CardData, amount: String?, currency: String?, listener: AskForConfirmationListener) {
        listener.success(ConfirmationKey.OK)
    }

    /**
     * Always skips, so a caller never receives a UI configuration from this component.
     */
    override fun askForUiConfiguration(listener: AskForUiConfigurationListener) {
        listener.skip()
    }

    /**
     * The configuration is not stored or forwarded, so it has no effect on later prompts.
     */
    override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) {
        // Do nothing.
    }

    override fun getType(): AccessoryComponentType = AccessoryComponentType.MOTO
    /**
     * Read from the interaction component on each call, so it reflects that component's current
     * state rather than any flag kept here.
     */
    override fun isBusy(): Boolean = interactionComponent.isBusy
}
