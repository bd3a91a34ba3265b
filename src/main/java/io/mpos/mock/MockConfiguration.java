/*
 * Declares what a mock setup must report: one enum per behaviour and a getter for each, plus sets
 * for the update components, the extra payment features and the supported component types.
 * Implementations such as DefaultMockConfiguration only answer these getters; the code that reads
 * them decides what each constant leads to.
 */
package io.mpos.mock;

import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponentType;

import java.util.EnumSet;

/**
 * How the mock accessory and the mock backend behave in ProviderMode.MOCK.
 */
public interface MockConfiguration {

    enum AccessoryUpdateBehavior {
        NO_UPDATE_AVAILABLE,
        UPDATE_AVAILABLE_AND_REQUIRED
    }

    enum GatewayBehavior {
        DEFAULT,
        DECLINE,
        APPROVE_DURING_VOID,
        ERROR_DURING_LOOKUP,
        ERROR_DURING_LOOKUP_TRANSACTION_ERROR
    }

    enum GatewayProvisioningBehavior {
        SUCCESS,
        FAILURE
    }

    enum WhitelistBehavior {
        WHITELISTED,
        NOT_WHITELISTED
    }

    enum PaymentAccessorySource {
        ICC,
        MAGSTRIPE,
        NFC
    }

    /**
     * Features on top of the PaymentAccessorySource. They are held in a set, so none, one or both
     * may apply at once.
     */
    enum PaymentAccessoryExtraFeature {
        NFC,
        SCA
    }

    enum TippingAccessoryComponentBehavior {
        ENTERED,
        NO_TIP,
        ERROR
    }

    AccessoryUpdateBehavior getUpdateBehavior();

    EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents();

    GatewayBehavior getGatewayBehavior();

    GatewayProvisioningBehavior getGatewayProvisioningBehavior();

    WhitelistBehavior getWhitelistBehavior();

    PaymentAccessorySource getPaymentAccessorySource();

    EnumSet<PaymentAccessoryExtraFeature> getPaymentAccessoryExtraFeatures();

    EnumSet<AccessoryComponentType> getSupportedAccessoryComponentTypes();

    TippingAccessoryComponentBehavior getTippingAccessoryComponentBehavior();
}
