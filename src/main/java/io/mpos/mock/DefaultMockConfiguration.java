/*
 * Holds the mock settings as plain mutable fields: each getter required by MockConfiguration
 * returns its field and each setter overwrites it, so a test sets up the behaviour it wants before
 * the mock providers read it. The field initialisers are the defaults. Nothing is validated, so a
 * null passed to a setter comes back from the matching getter. The EnumSet fields keep the very
 * set objects passed in, and the getters hand out those same objects, so changing a set after
 * passing it in or after reading it changes the configuration too. No synchronisation is used.
 */
package io.mpos.mock;

import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponentType;

import java.util.EnumSet;

/**
 * The mock behaviour used unless a test changes it: no updates, a whitelisted accessory that
 * reads chip cards and offers every component, a backend that answers normally, and a tip that
 * gets entered.
 */
public class DefaultMockConfiguration implements MockConfiguration {

    /** The amount of mock transactions whose amount nobody asked for, such as looked-up ones. */
    public static final java.math.BigDecimal AMOUNT_UNUSED = new java.math.BigDecimal("1.00");

    private AccessoryUpdateBehavior mUpdateBehavior = AccessoryUpdateBehavior.NO_UPDATE_AVAILABLE;
    /**
     * Starts empty, which matches NO_UPDATE_AVAILABLE: with no update, no component needs one.
     */
    private EnumSet<AccessoryUpdateRequirementComponent> mUpdateRequirementComponents = EnumSet.noneOf(AccessoryUpdateRequirementComponent.class);
    private GatewayBehavior mGatewayBehavior = GatewayBehavior.DEFAULT;
    private GatewayProvisioningBehavior mGatewayProvisioningBehavior = GatewayProvisioningBehavior.SUCCESS;
    private WhitelistBehavior mWhitelistBehavior = WhitelistBehavior.WHITELISTED;
    private PaymentAccessorySource mPaymentAccessorySource = PaymentAccessorySource.ICC;
    private EnumSet<PaymentAccessoryExtraFeature> mPaymentAccessoryExtraFeatures = EnumSet.noneOf(PaymentAccessoryExtraFeature.class);
    /**
     * Starts with every component type, so the mock accessory supports all of them until a test
     * narrows the set.
     */
    private EnumSet<AccessoryComponentType> mSupportedAccessoryComponentTypes = EnumSet.allOf(AccessoryComponentType.class);
    private TippingAccessoryComponentBehavior mTippingAccessoryComponentBehavior = TippingAccessoryComponentBehavior.ENTERED;
    /**
     * Left at the Java default of false, so display requests get answered unless a test turns this
     * on.
     */
    private boolean mAccessoryGetsStuckDuringDisplay;

    @Override
    public AccessoryUpdateBehavior getUpdateBehavior() {
        return mUpdateBehavior;
    }

    /**
     * Sets both values in one call and stores the set as given, not copied. Passing
     * EnumSet.noneOf(...) together with UPDATE_AVAILABLE_AND_REQUIRED reports a required update
     * that lists no components.
     */
    public void setUpdateBehavior(AccessoryUpdateBehavior updateBehavior, EnumSet<AccessoryUpdateRequirementComponent> components) {
        mUpdateBehavior = updateBehavior;
        mUpdateRequirementComponents = components;
    }

    @Override
    public EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents() {
        // Returns the stored set itself, so a caller that modifies it changes what later readers
        // see.
        return mUpdateRequirementComponents;
    }

    @Override
    public GatewayBehavior getGatewayBehavior() {
        return mGatewayBehavior;
    }

    public void setGatewayBehavior(GatewayBehavior gatewayBehavior) {
        mGatewayBehavior = gatewayBehavior;
    }

    @Override
    public GatewayProvisioningBehavior getGatewayProvisioningBehavior() {
        return mGatewayProvisioningBehavior;
    }

    public void setGatewayProvisioningBehavior(GatewayProvisioningBehavior behavior) {
        mGatewayProvisioningBehavior = behavior;
    }

    @Override
    public WhitelistBehavior getWhitelistBehavior() {
        return mWhitelistBehavior;
    }

    public void setWhitelistBehavior(WhitelistBehavior whitelistBehavior) {
        mWhitelistBehavior = whitelistBehavior;
    }

    @Override
    public PaymentAccessorySource getPaymentAccessorySource() {
        return mPaymentAccessorySource;
    }

    public void setPaymentAccessorySource(PaymentAccessorySource source) {
        mPaymentAccessorySource = source;
    }

    @Override
    public EnumSet<PaymentAccessoryExtraFeature> getPaymentAccessoryExtraFeatures() {
        return mPaymentAccessoryExtraFeatures;
    }

    /**
     * Replaces the whole set rather than adding to it. To have both NFC and SCA, pass a set
     * holding both.
     */
    public void setPaymentAccessoryExtraFeatures(EnumSet<PaymentAccessoryExtraFeature> features) {
        mPaymentAccessoryExtraFeatures = features;
    }

    @Override
    public EnumSet<AccessoryComponentType> getSupportedAccessoryComponentTypes() {
        return mSupportedAccessoryComponentTypes;
    }

    public void setSupportedAccessoryComponentTypes(EnumSet<AccessoryComponentType> types) {
        mSupportedAccessoryComponentTypes = types;
    }

    @Override
    public TippingAccessoryComponentBehavior getTippingAccessoryComponentBehavior() {
        return mTippingAccessoryComponentBehavior;
    }

    public void setTippingAccessoryComponentBehavior(TippingAccessoryComponentBehavior behavior) {
        mTippingAccessoryComponentBehavior = behavior;
    }

    /**
     * @return whether the mock accessory never answers display requests
     */
    public boolean isAccessoryGetsStuckDuringDisplay() {
        // Not declared by MockConfiguration, so code that holds only the interface cannot read
        // this flag.
        return mAccessoryGetsStuckDuringDisplay;
    }

    public void setAccessoryGetsStuckDuringDisplay(boolean stuck) {
        mAccessoryGetsStuckDuringDisplay = stuck;
    }
}
