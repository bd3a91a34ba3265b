/*
 * Fills the AbstractWhitelistProvider contract with methods that each throw an
 * MposRuntimeException of type INTERNAL_INCONSISTENCY on the calling thread. No listener or
 * callback passed in is ever invoked, and nothing runs in the background. A caller therefore sees
 * the outcome only as that exception, never through its listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubAccessoryHandler extends AbstractWhitelistProvider {
    /**
     * Only forwards the provider to the superclass; this class keeps no state of its own.
     */
    public StubAccessoryHandler(Provider provider) {
        super(provider);
    }

    @Override
    public void registerAccessoryListener(PaymentAccessory accessory, WhitelistAccessoryListener accessoryListener) {
        // The listener is never stored anywhere, so no later accessory event can reach it.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void authenticateAccessory(PaymentAccessory accessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<Accessory, Void> authListener) {
        // Authentication, challenge sending and info reads all end the same way: the Void or
        // byte[] success results their listeners expect are never produced.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void requestConfigurationRequirements(PaymentAccessory accessory, WhitelistRequirementsListener listener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void readAccessoryInfo(PaymentAccessory accessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void requestEncryptionKeys(PaymentAccessory accessory, AccessoryKeysListener listener) {
        // Key requests, here and in requestEncryptionKeysForInitialization, never reach their
        // AccessoryKeysListener.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void requestSoftwareRequirements(PaymentAccessory accessory, WhitelistRequirementsCallback callback) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void sendChallenge(PaymentAccessory accessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void requestFirmwareRequirements(PaymentAccessory accessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void load(ProcessingOptionsListener listener) {
        // load and loadWhitelist throw the same way, so neither processing options nor the
        // whitelist set is delivered to their listeners.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void loadWhitelist(GenericOperationSuccessFailureListener<AbstractWhitelistProvider, Set<WhitelistAccessory>> listener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void submitUpdateState(AbstractPaymentAccessory paymentAccessory, CardProcessingContext cardProcessingContext, GenericOperationSuccessFailureListener<Void, Void> void1GenericOperationSuccessFailureListener) {
        // The payment accessory and the card processing context are left untouched; the exception
        // is the only effect.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void requestEncryptionKeysForInitialization(Map<String, Object> keysAndTypes, PaymentAccessory accessory, AccessoryKeysListener listener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }
}
