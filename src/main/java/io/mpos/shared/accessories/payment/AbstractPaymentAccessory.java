/*
 * Holds the state shared by every card reader and builds a few operations on the modules that a
 * subclass supplies. The seven module fields start null and are only read here, so
 * displayIdleScreen and displayText need displayModule to be assigned first. Card presence is a
 * single volatile flag: setLastCardEvent writes it, resetGlobalStateBeforeTransaction clears it,
 * and isCardPresent and getLastCardEvent derive from it. propagateAccessoryState stores the new
 * state and announces it on the event bus. The collection getters hand out the live sets rather
 * than copies.
 */
package io.mpos.shared.accessories.payment;

import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the card readers. A subclass builds its modules and sets its type, family, details,
 * features and encryption state; this class keeps the state shared by all readers (card present,
 * battery, configuration, update requirement, whitelist entry) and the operations built on the
 * modules.
 */
public abstract class AbstractPaymentAccessory extends AbstractAccessory implements PaymentAccessory {

    /**
     * Each module field is null until the subclass assigns it; the matching getter returns
     * whatever is held, null included.
     */
    protected AbstractCardProcessingModule cardProcessingModule;
    protected GenericNotificationDisplayModule displayModule;
    protected AbstractInteractionModule interactionModule;
    protected AbstractLogModule logModule;
    protected AbstractSecurityModule securityModule;
    protected AbstractStatusModule statusModule;
    protected AbstractSystemModule systemModule;

    /**
     * Starts empty; a subclass adds what its reader supports, and the getter returns this same
     * set.
     */
    protected EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures = EnumSet.noneOf(PaymentAccessoryFeatures.class);
    protected EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements = EnumSet.noneOf(PaymentAccessoryRequirement.class);
    /**
     * Starts with every AccessoryUpdateRequirementComponent; a subclass may narrow it, and
     * getComponentsToUpdate returns this same set.
     */
    protected EnumSet<AccessoryUpdateRequirementComponent> mComponentsToUpdate = EnumSet.allOf(AccessoryUpdateRequirementComponent.class);
    /**
     * Not null at construction, but setEncryptionDetails stores whatever it is given, null
     * included.
     */
    protected EncryptionDetails mEncryptionDetails = new EncryptionDetails();
    protected EncryptionKeyInjectionStrategy mEncryptionKeyInjectionStrategy;
    /**
     * Stays UNKNOWN until setAccessoryBatteryState runs.
     */
    protected AccessoryBatteryState mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;
    /**
     * Zero until setBatteryLevel runs; the setter stores any int without a range check.
     */
    protected int mBatteryLevel;
    /**
     * Volatile, so a card event recorded on one thread is seen by isCardPresent and
     * getLastCardEvent on another; a plain boolean could be read stale.
     */
    protected volatile boolean mCardPresent;
    /**
     * Set through showIdleScreenTimerAfterCardRemoval and cleared together with the card flag
     * before each transaction.
     */
    protected volatile boolean mShowIdleScreenTimerAfterCardRemoval;
    /**
     * The setter swaps null for an empty set, so through it this field never becomes null.
     */
    protected Set<ConfigurationItem> mCurrentConfiguration = new HashSet<>();
    private WorkflowInteraction mWorkflowInteraction;

    /**
     * Private and written only by propagateAccessoryState, so every change here is also posted on
     * the bus.
     */
    private volatile AccessoryState mAccessoryState = AccessoryState.UNKNOWN;
    /**
     * Comes from the accessory parameters at construction, or later from setIdleScreenText; it may
     * be null.
     */
    private String[] mIdleScreenText;
    private boolean mKeepAlive;
    private WhitelistAccessory mWhitelistAccessory;
    /**
     * Starts as a fresh requirement; setUpdateRequirement replaces it without a null check.
     */
    private DefaultAccessoryUpdateRequirement mUpdateRequirement = new DefaultAccessoryUpdateRequirement();

    protected AbstractPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
        // Both the module and its parameters may be null; in that case the idle text stays null
        // until setIdleScreenText is called.
        if (communicationModule != null && communicationModule.getAccessoryParameters() != null) {
            mIdleScreenText = communicationModule.getAccessoryParameters().getIdleText();
        }
    }

    /**
     * Abstract: each subclass decides from the given whitelist entry whether its configuration
     * needs updating; the firmware and software checks below follow the same shape.
     */
    public abstract boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory);

    public abstract boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory);

    public abstract boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory);

    /**
     * Stops what the modules are doing so the accessory is free for the next operation.
     */
    public abstract void resetModules();

    /**
     * Clears what one transaction left in the accessory's state: the card-present and idle-screen
     * flags, as the Miura accessory does.
     */
    public void resetGlobalStateBeforeTransaction() {
        // Both fields are volatile, so the reset is visible to other threads at once;
        // getLastCardEvent reports REMOVED afterwards.
        mCardPresent = false;
        mShowIdleScreenTimerAfterCardRemoval = false;
    }

    /**
     * Shows the idle screen and reports the outcome to the listener.
     */
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        // The caller's listener is wrapped so that a null listener is allowed; the outcome is then
        // simply dropped. displayModule must already be set.
        displayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                if (listener != null) {
                    listener.success(accessory);
                }
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                if (listener != null) {
                    listener.failure(accessory, error);
                }
            }
        });
    }

    /**
     * Shows the given lines of text.
     */
    public void displayText(String[] textLines, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // Unlike displayIdleScreen, this passes the listener straight through with no null guard.
        displayModule.displayText(textLines, listener);
    }

    /**
     * Sets the accessory's state and tells the SDK about the change.
     */
    public void propagateAccessoryState(AccessoryState state) {
        // The field is written before the post, so a bus subscriber that calls getAccessoryState
        // sees the new state. A post happens on every call, even when the state is unchanged.
        mAccessoryState = state;
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(this, state));
    }

    public AccessoryState getAccessoryState() {
        return mAccessoryState;
    }

    @Override
    public AbstractCardProcessingModule getCardProcessingModule() {
        return cardProcessingModule;
    }

    @Override
    public GenericNotificationDisplayModule getDisplayModule() {
        return displayModule;
    }

    @Override
    public AbstractInteractionModule getInteractionModule() {
        return interactionModule;
    }

    public AbstractLogModule getLogModule() {
        return logModule;
    }

    @Override
    public AbstractSecurityModule getSecurityModule() {
        return securityModule;
    }

    public AbstractStatusModule getStatusModule() {
        return statusModule;
    }

    @Override
    public AbstractSystemModule getSystemModule() {
        return systemModule;
    }

    @Override
    public boolean isCardPresent() {
        return mCardPresent;
    }

    @Override
    public void showIdleScreenTimerAfterCardRemoval(boolean show) {
        mShowIdleScreenTimerAfterCardRemoval = show;
    }

    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        // Returns the live set, not a copy, so a caller that changes it changes this accessory's
        // features.
        return mPaymentAccessoryFeatures;
    }

    @Override
    public EnumSet<PaymentAccessoryRequirement> getPaymentAccessoryRequirements() {
        return mPaymentAccessoryRequirements;
    }

    @Override
    public List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs() {
        // Empty by default. Collections.emptyList is immutable, so callers must not add to it, and
        // a subclass overrides this method to report any codes.
        return Collections.emptyList();
    }

    /**
     * @return the parts of this accessory that are updated when the backend marks it as invalid
     */
    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() {
        return mComponentsToUpdate;
    }

    public EncryptionDetails getEncryptionDetails() {
        return mEncryptionDetails;
    }

    public void setEncryptionDetails(EncryptionDetails encryptionDetails) {
        mEncryptionDetails = encryptionDetails;
    }

    public EncryptionKeyInjectionStrategy getEncryptionKeyInjectionStrategy() {
        return mEncryptionKeyInjectionStrategy;
    }

    public AccessoryBatteryState getBatteryState() {
        return mAccessoryBatteryState;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    /**
     * The accessory keeps whether a card is inserted up to date from its card events, so the
     * last event was an insert while a card is present and a removal otherwise.
     */
    @Override
    public AccessoryCardEvent getLastCardEvent() {
        return mCardPresent ? AccessoryCardEvent.INSERTED : AccessoryCardEvent.REMOVED;
    }

    public void setBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
    }

    public void setAccessoryBatteryState(AccessoryBatteryState accessoryBatteryState) {
        mAccessoryBatteryState = accessoryBatteryState;
    }

    /**
     * Records a card event: an insert marks a card as present, any other event as absent.
     */
    public void setLastCardEvent(AccessoryCardEvent cardEvent) {
        // Example: INSERTED gives true, while REMOVED, any other event, or null gives false,
        // because only equality with INSERTED is tested.
        mCardPresent = cardEvent == AccessoryCardEvent.INSERTED;
    }

    /**
     * The workflow of the transaction running on this accessory, or null.
     */
    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) {
        mWorkflowInteraction = workflowInteraction;
    }

    public String[] getIdleScreenText() {
        return mIdleScreenText;
    }

    /**
     * Sets the text of the idle screen and whether the accessory stays connected between
     * transactions.
     */
    public void setIdleScreenText(String[] idleScreenText, boolean keepAlive) {
        // Both values are replaced together, so changing keepAlive also requires passing the idle
        // text again.
        mIdleScreenText = idleScreenText;
        mKeepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return mKeepAlive;
    }

    public Set<ConfigurationItem> getCurrentConfiguration() {
        return mCurrentConfiguration;
    }

    public void setCurrentConfiguration(Set<ConfigurationItem> currentConfiguration) {
        // Null becomes a new empty HashSet, so getCurrentConfiguration returns a set after any
        // call here; a non-null set is kept as given, not copied.
        mCurrentConfiguration = currentConfiguration != null ? currentConfiguration : new HashSet<ConfigurationItem>();
    }

    public WhitelistAccessory getWhitelistAccessory() {
        return mWhitelistAccessory;
    }

    public void setWhitelistAccessory(WhitelistAccessory whitelistAccessory) {
        mWhitelistAccessory = whitelistAccessory;
    }

    public DefaultAccessoryUpdateRequirement getUpdateRequirement() {
        return mUpdateRequirement;
    }

    public void setUpdateRequirement(DefaultAccessoryUpdateRequirement updateRequirement) {
        // Accepts null; getUpdateRequirement then returns null.
        mUpdateRequirement = updateRequirement;
    }
}
