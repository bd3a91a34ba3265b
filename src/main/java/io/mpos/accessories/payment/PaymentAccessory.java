package io.mpos.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;

import java.util.EnumSet;
import java.util.List;

/**
 * An accessory that takes card payments, made of modules for card processing, display,
 * interaction, system and security.
 */
public interface PaymentAccessory extends Accessory {

    AbstractCardProcessingModule getCardProcessingModule();

    GenericNotificationDisplayModule getDisplayModule();

    AbstractInteractionModule getInteractionModule();

    AbstractSystemModule getSystemModule();

    AbstractSecurityModule getSecurityModule();

    /**
     * @return whether a card is inserted in the accessory
     */
    boolean isCardPresent();

    /**
     * @return what last happened with a card at the accessory
     */
    AccessoryCardEvent getLastCardEvent();

    /**
     * Sets whether the idle screen comes back after a timeout once the card is removed.
     */
    void showIdleScreenTimerAfterCardRemoval(boolean show);

    EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures();

    EnumSet<PaymentAccessoryRequirement> getPaymentAccessoryRequirements();

    /**
     * @return the authorisation response codes with which the accessory itself asks for strong
     * customer authentication
     */
    List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs();
}
