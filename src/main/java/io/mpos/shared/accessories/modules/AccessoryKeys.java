package io.mpos.shared.accessories.modules;

/**
 * The encryption keys the backend generated for an accessory: the HSM public key, and for card
 * data (SRED) and for PINs each a DUKPT key, its initial key serial number and the terminal
 * management key with its signature.
 */
public class AccessoryKeys {

    private final byte[] mHsmPublicKey;
    private final byte[] mSredKey;
    private final byte[] mSredIksn;
    private final byte[] mSredTerminalManagementKey;
    private final byte[] mSredTerminalManagementSignature;
    private final byte[] mPinKey;
    private final byte[] mPinIksn;
    private final byte[] mPinTerminalManagementKey;
    private final byte[] mPinTerminalManagementSignature;

    /** No keys: what a gateway without key generation (the mock) hands out. */
    public AccessoryKeys() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public AccessoryKeys(byte[] hsmPublicKey,
                         byte[] sredKey, byte[] sredIksn, byte[] sredTerminalManagementKey, byte[] sredTerminalManagementSignature,
                         byte[] pinKey, byte[] pinIksn, byte[] pinTerminalManagementKey, byte[] pinTerminalManagementSignature) {
        mHsmPublicKey = hsmPublicKey;
        mSredKey = sredKey;
        mSredIksn = sredIksn;
        mSredTerminalManagementKey = sredTerminalManagementKey;
        mSredTerminalManagementSignature = sredTerminalManagementSignature;
        mPinKey = pinKey;
        mPinIksn = pinIksn;
        mPinTerminalManagementKey = pinTerminalManagementKey;
        mPinTerminalManagementSignature = pinTerminalManagementSignature;
    }

    public byte[] getHsmPublicKey() {
        return mHsmPublicKey;
    }

    public byte[] getSredKey() {
        return mSredKey;
    }

    public byte[] getSredIksn() {
        return mSredIksn;
    }

    public byte[] getSredTerminalManagementKey() {
        return mSredTerminalManagementKey;
    }

    public byte[] getSredTerminalManagementSignature() {
        return mSredTerminalManagementSignature;
    }

    public byte[] getPinKey() {
        return mPinKey;
    }

    public byte[] getPinIksn() {
        return mPinIksn;
    }

    public byte[] getPinTerminalManagementKey() {
        return mPinTerminalManagementKey;
    }

    public byte[] getPinTerminalManagementSignature() {
        return mPinTerminalManagementSignature;
    }
}
