/*
 * Declares operations only. Each returns void and takes a listener or callback for its outcome.
 * Subclasses reach their provider through the protected final field. Most results are typed
 * through GenericOperationSuccessFailureListener, whose first type parameter is the source of the
 * result and whose second is the result data.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the whitelist, requirement, key and authentication questions about payment accessories
 * for the provider it belongs to.
 */
public abstract class AbstractWhitelistProvider {

    /**
     * Set once by the constructor and never replaced.
     */
    protected final Provider provider;

    public AbstractWhitelistProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Takes a listener tied to one accessory rather than one request's outcome.
     */
    public abstract void registerAccessoryListener(PaymentAccessory accessory, WhitelistAccessoryListener accessoryListener);

    /**
     * The result type is Void, so success carries only the accessory and no data.
     */
    public abstract void authenticateAccessory(PaymentAccessory accessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<Accessory, Void> authListener);

    public abstract void requestConfigurationRequirements(PaymentAccessory accessory, WhitelistRequirementsListener listener);

    /**
     * The accessory info comes back as raw bytes, alongside the accessory.
     */
    public abstract void readAccessoryInfo(PaymentAccessory accessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener);

    public abstract void requestEncryptionKeys(PaymentAccessory accessory, AccessoryKeysListener listener);

    public abstract void requestSoftwareRequirements(PaymentAccessory accessory, WhitelistRequirementsCallback callback);

    /**
     * The challenge answer comes back as raw bytes, alongside the accessory.
     */
    public abstract void sendChallenge(PaymentAccessory accessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener);

    /**
     * The result is a list of requirements, so order is kept and duplicates are possible.
     */
    public abstract void requestFirmwareRequirements(PaymentAccessory accessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener);

    /**
     * Loads the whitelisted accessories together with the processing options.
     */
    public abstract void load(ProcessingOptionsListener listener);

    /**
     * The result is a Set, so entries that are equal as WhitelistAccessory objects collapse into
     * one.
     */
    public abstract void loadWhitelist(GenericOperationSuccessFailureListener<AbstractWhitelistProvider, Set<WhitelistAccessory>> listener);

    /**
     * Both type parameters are Void, so the listener gets only a success or failure signal.
     */
    public abstract void submitUpdateState(AbstractPaymentAccessory paymentAccessory, CardProcessingContext cardProcessingContext, GenericOperationSuccessFailureListener<Void, Void> listener);

    /**
     * Unlike requestEncryptionKeys, the keys wanted are passed in up front as a map from String to
     * Object.
     */
    public abstract void requestEncryptionKeysForInitialization(Map<String, Object> keysAndTypes, PaymentAccessory accessory, AccessoryKeysListener listener);
}
