/*
 * Adapts a general InteractionComponent to the MotoComponent role. Card data, confirmation and
 * number prompts, abort and the busy state pass straight through to the wrapped component. The
 * MOTO-specific steps are answered at once on the calling thread: no order type, OK for the
 * review, and a skipped UI configuration. Callers therefore receive those listener callbacks
 * before the ask method returns.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.InteractionComponent
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.shared.accessories.SecureFieldUiConfiguration

class MotoComponentDelegate(
    private val interactionComponent: InteractionComponent
) : MotoComponent {
    override fun getType(): AccessoryComponentType = AccessoryComponentType.MOTO
    /**
     * The busy state comes only from the wrapped component, since this class holds no state of its
     * own.
     */
    override fun isBusy(): Boolean = interactionComponent.isBusy

    override fun askForOrderType(listener: AskForOrderTypeListener) {
        // Reports success with a null order type, so the flow goes on without any choice being
        // made.
        listener.success(null)
    }

    override fun askForReview(
        cardData: CardData,
        postalCode: String?,
        houseNumber: String?,
        listener: AskForConfirmationListener
    ) {
        // The review is confirmed with OK without showing the card data, postal code or house
        // number to anyone.
        listener.success(ConfirmationKey.OK)
    }

    override fun abort() {
        interactionComponent.abort()
    }

    override fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener
    ) {
        interactionComponent.askForCardDataWithParameters(
            parameters,
            listener
        )
    }

    override fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener
    ) {
        interactionComponent.askForConfirmation(
            parameters,
            listener
        )
    }

    override fun askForNumber(
        parameters: AskForNumberInteractionParameters,
        listener: AskForNumberListener
    ) {
        interactionComponent.askForNumber(
            parameters,
            listener
        )
    }

    override fun askForUiConfiguration(configurationListener: AskForUiConfigurationListener) {
        // Skipping means no configuration is requested here; setUiConfiguration below ignores any
        // configuration that is supplied anyway.
        configurationListener.skip()
    }

    override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) {
        // The UI configuration is not used by this component.
    }
}
