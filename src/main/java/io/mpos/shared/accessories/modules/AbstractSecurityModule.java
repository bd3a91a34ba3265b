/*
 * Declares the security operations a payment accessory's module must supply. They are reading
 * encryption status, initializing encryption, activating it with AccessoryKeys, and an
 * authentication challenge split into a start call and a complete call. Each operation takes a
 * listener, so results arrive through callbacks rather than return values.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * Base of an accessory's security module: encryption of card data and authentication challenges.
 */
public abstract class AbstractSecurityModule extends AbstractModule {

    protected AbstractSecurityModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * The no-argument AccessoryKeys carries null for every key array, so an implementation may
     * receive keys that are all null.
     */
    public abstract void activateEncryption(AccessoryKeys keys, EncryptionActivateListener listener);

    public abstract void completeAuthenticationChallenge(byte[] challenge, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);

    public abstract void getEncryptionStatus(EncryptionGetStatusListener listener);

    public abstract void initializeEncryption(EncryptionInitializeListener listener);

    public abstract void startAuthenticationChallenge(byte[] challenge, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);
}

