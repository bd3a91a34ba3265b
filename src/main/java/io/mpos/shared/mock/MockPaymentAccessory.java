/*
 * Stands in for a payment accessory with no hardware behind it, reporting type and family MOCK.
 * The constructor builds fixed components and modules around one shared MockConfiguration. That
 * configuration is read again at call time to answer the update checks, the encryption state, the
 * extra features, which components are offered and whether display calls hang. Connecting and
 * disconnecting go through the CommunicationModule, with this accessory passed as its delegate. An
 * optional MockPaymentAccessoryListener is told after idle-screen and text display calls have gone
 * through the superclass.
 */
package io.mpos.shared.mock;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.core.common.obfuscated.BlockData;
import io.mpos.core.common.obfuscated.CardData2;
import io.mpos.core.common.obfuscated.MockInteractionComponent;
import io.mpos.core.common.obfuscated.MotoComponentDelegate;
import io.mpos.core.common.obfuscated.MockPrinterComponent;
import io.mpos.core.common.obfuscated.MockTippingComponent;
import io.mpos.core.common.obfuscated.MockCardProcessingModule;
import io.mpos.core.common.obfuscated.MockDisplayModule;
import io.mpos.core.common.obfuscated.MockInteractionModule;
import io.mpos.core.common.obfuscated.MockLogModule;
import io.mpos.core.common.obfuscated.MockSecurityModule;
import io.mpos.core.common.obfuscated.MockStatusModule;
import io.mpos.core.common.obfuscated.MockSystemModule;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.specs.helper.ByteHelper;

import java.util.EnumSet;
import java.util.Objects;

public class MockPaymentAccessory extends AbstractPaymentAccessory implements CommunicationDelegate {

    private final static String TAG = "MockPaymentAccessory";

    /**
     * Shared with every mock component and module built in the constructor, and consulted on each
     * call rather than copied into fields, so its current answers decide the results of the checks
     * below.
     */
    private final MockConfiguration mockConfiguration;

    private final MockPrinterComponent mockPrinterAccessoryComponent;
    private final MockTippingComponent mockTippingAccessoryComponent;
    private final MockInteractionComponent mockInteractionComponent;
    /**
     * Built on mockInteractionComponent, so the MOTO and INTERACTION components handed out both
     * use that one interaction instance.
     */
    private final MotoComponentDelegate mockMotoComponent;
    private final CardData2 mockCardComponent;
    private final BlockData barcodeAccessoryComponent;
    /**
     * Optional and null until set; while null, display calls notify nobody. Only one listener is
     * held, and setting a new one replaces the old.
     */
    private MockPaymentAccessoryListener mockPaymentAccessoryListener;

    public MockPaymentAccessory(MockConfiguration mockConfiguration,
                                CommunicationModule communicationModule,
                                MockDelay mockDelay,
                                DelayConfig delayConfig) {
        super(communicationModule);

        this.mockConfiguration = mockConfiguration;
        mockPrinterAccessoryComponent = new MockPrinterComponent(mockConfiguration, mockDelay);
        // Unlike the other components, tipping gets the long mock delay from delayConfig rather
        // than mockDelay.
        mockTippingAccessoryComponent = new MockTippingComponent(mockConfiguration, delayConfig.getMockDelayLong());
        mockInteractionComponent = new MockInteractionComponent(mockConfiguration, mockDelay);
        mockMotoComponent = new MotoComponentDelegate(mockInteractionComponent);
        mockCardComponent = new CardData2(mockConfiguration, mockDelay);

        // Battery starts out as charging at level 75; nothing in this class changes these values.
        mAccessoryBatteryState = AccessoryBatteryState.CHARGING;
        mBatteryLevel = 75;

        cardProcessingModule = new MockCardProcessingModule(mockConfiguration, this, mockDelay);
        displayModule = new MockDisplayModule(this);
        interactionModule = new MockInteractionModule(mockConfiguration, this);
        logModule = new MockLogModule(this);
        securityModule = new MockSecurityModule(mockConfiguration, this);
        statusModule = new MockStatusModule(this);
        systemModule = new MockSystemModule(mockConfiguration, this, mockDelay);

        // Must be assigned before the details object below is built, because setAccessoryType
        // copies mAccessoryType into it.
        mAccessoryType = AccessoryType.MOCK;
        mAccessoryFamily = AccessoryFamily.MOCK;

        barcodeAccessoryComponent = new BlockData(mockConfiguration, mockDelay, delayConfig);

        // Details start with a fixed serial and the MIURA_SHUTTLE type name passed as a string;
        // right after, the type is set to MOCK.
        DefaultAccessoryDetails accessoryDetails = new DefaultAccessoryDetails("999999999", "mock-os", "mock-sw", AccessoryType.MIURA_SHUTTLE.name());
        mAccessoryDetails = accessoryDetails;
        accessoryDetails.setAccessoryType(mAccessoryType);

        // A mutable EnumSet, so addAccessoryFeature can extend it later. NFC and SCA are not in
        // it; getPaymentAccessoryFeatures adds them on each call from the configuration.
        mPaymentAccessoryFeatures = EnumSet.of(
                PaymentAccessoryFeatures.MAGNETIC_STRIPE,
                PaymentAccessoryFeatures.ICC,
                PaymentAccessoryFeatures.EMV_KERNEL,
                PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.PIN_ENCRYPTION,
                PaymentAccessoryFeatures.KEYPAD,
                PaymentAccessoryFeatures.DISPLAY,
                PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                PaymentAccessoryFeatures.OFFLINE_PIN,
                PaymentAccessoryFeatures.REFUND
        );
        mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.KEY_GENERATION;

        // The card counts as present for every source except MAGSTRIPE; a null source also gives
        // true.
        mCardPresent = mockConfiguration.getPaymentAccessorySource() != MockConfiguration.PaymentAccessorySource.MAGSTRIPE;
        // Initial value only; getEncryptionDetails does not read this field and builds a new
        // object on every call.
        mEncryptionDetails = new EncryptionDetails(EncryptionDetailsState.READY, EncryptionDetailsState.READY, EncryptionDetailsState.READY);
    }

    /**
     * Adds to the feature set built in the constructor; adding a feature already in the set
     * changes nothing.
     */
    public void addAccessoryFeature(PaymentAccessoryFeatures feature) {
        mPaymentAccessoryFeatures.add(feature);
    }

    /**
     * Update is required only when the behavior is UPDATE_AVAILABLE_AND_REQUIRED and CONFIGURATION
     * is among the required components; e.g. components {FIRMWARE} give false here but true from
     * firmwareUpdateRequired. Any other behavior gives false whatever the components. The
     * whitelist argument is ignored.
     */
    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory configuredAccessory) {
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.CONFIGURATION);
        } else {
            return false;
        }
    }

    @Override
    public void connectionStateChanged(AccessoryConnectionState connectionState) {
        Objects.toString(connectionState);
    }

    /**
     * The configuration must be a DefaultMockConfiguration, or the cast throws ClassCastException.
     * When the stuck flag is set, the method returns without calling the superclass or either
     * listener, so the caller never hears back.
     */
    @Override
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        // Simulates an accessory that stops responding while displaying
        if (((DefaultMockConfiguration) mockConfiguration).isAccessoryGetsStuckDuringDisplay())
            return;

        super.displayIdleScreen(listener);
        // Notified only after the superclass call has returned normally.
        if (mockPaymentAccessoryListener != null) {
            mockPaymentAccessoryListener.onIdleDisplayed();
        }
    }

    @Override
    public void displayText(String[] textLines, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // Same cast and stuck check as displayIdleScreen: the superclass is skipped and the
        // success/failure listener is never called.
        if (((DefaultMockConfiguration) mockConfiguration).isAccessoryGetsStuckDuringDisplay())
            return;

        super.displayText(textLines, listener);
        if (mockPaymentAccessoryListener != null) {
            // Receives the same array that was passed in, not a copy.
            mockPaymentAccessoryListener.onTextDisplayed(textLines);
        }
    }

    @Override
    protected void endConnection(SuccessFailureListener listener) {
        // Disconnection is left entirely to the communication module, which reports the outcome to
        // the listener.
        mCommunicationModule.disconnect(listener);
    }

    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory configuredAccessory) {
        // Same rule as configurationUpdateRequired, keyed on FIRMWARE.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.FIRMWARE);
        } else {
            return false;
        }
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType type) {
        // First filter: a type missing from the configuration's supported set gives null, even if
        // a component exists for it.
        if (!mockConfiguration.getSupportedAccessoryComponentTypes().contains(type)) {
            return null;
        }

        // Second filter: a supported type outside these six still gives null. E.g. supported
        // {TIPPING, CARD} with a request for PRINTER gives null. The same instances built in the
        // constructor are returned on every call.
        switch (type) {
            case BARCODE_SCANNER:
                return barcodeAccessoryComponent;
            case CARD:
                return mockCardComponent;
            case INTERACTION:
                return mockInteractionComponent;
            case MOTO:
                return mockMotoComponent;
            case PRINTER:
                return mockPrinterAccessoryComponent;
            case TIPPING:
                return mockTippingAccessoryComponent;
            default:
                return null;
        }
    }

    @Override
    public EncryptionDetails getEncryptionDetails() {
        // Both conditions are needed: e.g. behavior UPDATE_AVAILABLE_AND_REQUIRED with components
        // {FIRMWARE} still yields READY, and only SECURITY in the set turns all three states to
        // NOT_INITIALIZED.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED
                && mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.SECURITY)) {
            return new EncryptionDetails(EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED);
        } else {
            return new EncryptionDetails(EncryptionDetailsState.READY, EncryptionDetailsState.READY, EncryptionDetailsState.READY);
        }
    }

    public MockPaymentAccessoryListener getMockPaymentAccessoryListener() {
        return mockPaymentAccessoryListener;
    }

    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        // A new set on each call, so callers that change the returned set do not alter the
        // accessory's stored features.
        EnumSet paymentAccessoryFeatures = EnumSet.noneOf(PaymentAccessoryFeatures.class);

        if (mockConfiguration.getPaymentAccessoryExtraFeatures().contains(MockConfiguration.PaymentAccessoryExtraFeature.NFC)) {
            paymentAccessoryFeatures.add(PaymentAccessoryFeatures.NFC);
        }
        if (mockConfiguration.getPaymentAccessoryExtraFeatures().contains(MockConfiguration.PaymentAccessoryExtraFeature.SCA)) {
            paymentAccessoryFeatures.add(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO);
        }

        // Merges the superclass's features with the optional NFC and SCA entries; an EnumSet keeps
        // one copy of any feature that appears in both.
        paymentAccessoryFeatures.addAll(super.getPaymentAccessoryFeatures());
        return paymentAccessoryFeatures;

    }

    @Override
    protected void handleQueuedData() {

    }

    @Override
    public void onIncomingData(byte[] data) {
        ByteHelper.toHexString(data);
    }

    @Override
    public void resetModules() {

    }

    public void setMockPaymentAccessoryListener(MockPaymentAccessoryListener mockPaymentAccessoryListener) {
        this.mockPaymentAccessoryListener = mockPaymentAccessoryListener;
    }

    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory configuredAccessory) {
        // Same rule as configurationUpdateRequired, keyed on SOFTWARE.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.SOFTWARE);
        } else {
            return false;
        }
    }

    @Override
    protected void startConnection(SuccessFailureListener listener) {
        // Passes this accessory as the delegate the communication module reports back to, along
        // with the listener for the connect result.
        mCommunicationModule.connect(this, listener);
    }


    /**
     * Lets a caller observe the display calls that went through; neither callback fires when the
     * stuck-display flag is set.
     */
    public interface MockPaymentAccessoryListener {

        void onIdleDisplayed();

        void onTextDisplayed(String[] messages);
    }

}
