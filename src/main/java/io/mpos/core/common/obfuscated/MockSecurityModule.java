/*
 * Simulates an accessory's security module. Encryption status, initialization, activation and both
 * authentication challenge steps all succeed, using the accessory handed to the constructor.
 * Activation is the only call that changes shared state: it removes SECURITY from the
 * configuration's update requirement components, then reports success from a background thread.
 * The other calls answer on the caller's thread.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.MockConfiguration;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import java.util.Collections;

public class MockSecurityModule extends AbstractSecurityModule {

    /**
     * The shared mock configuration; activation changes its set of update requirement components.
     */
    private final MockConfiguration configuration;

    public MockSecurityModule(MockConfiguration mockConfiguration, PaymentAccessory accessory) {
        super(accessory);
        this.configuration = mockConfiguration;
    }

    @Override
    public void activateEncryption(AccessoryKeys accessoryKeys, EncryptionActivateListener encryptionActivateListener) {
        // The removal happens synchronously, before the background task starts. Once
        // activateEncryption returns, the requirement is gone even if the listener has not been
        // called yet.
        configuration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.SECURITY);
        Task.callInBackground(() -> activateEncryptionAsync(encryptionActivateListener));
    }

    @Override
    public void completeAuthenticationChallenge(byte[] bytes, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> genericOperationSuccessFailureListener) {
        genericOperationSuccessFailureListener.onOperationSuccess(mAccessory, new AuthenticationChallenge());
    }

    @Override
    public void getEncryptionStatus(EncryptionGetStatusListener encryptionGetStatusListener) {
        // The cast requires the module's accessory to be an AbstractPaymentAccessory, otherwise a
        // ClassCastException is thrown. The details reported are whatever the accessory currently
        // holds.
        encryptionGetStatusListener.success(mAccessory, ((AbstractPaymentAccessory)mAccessory).getEncryptionDetails());
    }

    @Override
    public void initializeEncryption(EncryptionInitializeListener encryptionInitializeListener) {
        // Reports no initialization data, as an empty immutable map.
        encryptionInitializeListener.success(mAccessory, Collections.emptyMap());
    }

    @Override
    public void startAuthenticationChallenge(byte[] bytes, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> genericOperationSuccessFailureListener) {
        genericOperationSuccessFailureListener.onOperationSuccess(mAccessory, new AuthenticationChallenge());
    }

    private Object activateEncryptionAsync(EncryptionActivateListener encryptionActivateListener) {
        // The same cast as in getEncryptionStatus applies. Here a failing cast throws inside the
        // background task, so the listener is not called.
        encryptionActivateListener.success(mAccessory, ((AbstractPaymentAccessory)mAccessory).getEncryptionDetails(), false);
        return null;
    }
}
