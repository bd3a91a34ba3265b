/*
 * Records the state of an accessory's three encryption keys (generic, SRED for card data, and PIN)
 * plus whether its keys can be updated. Each is an EncryptionDetailsState that starts as UNKNOWN.
 * All four can be changed later through setters.
 */
package io.mpos.shared.accessories;

/**
 * State of an accessory's encryption keys: the generic key, the key for card data (SRED) and the
 * key for PINs.
 */
public class EncryptionDetails {

    private EncryptionDetailsState mGenericState = EncryptionDetailsState.UNKNOWN;
    private EncryptionDetailsState mSredState = EncryptionDetailsState.UNKNOWN;
    private EncryptionDetailsState mPinState = EncryptionDetailsState.UNKNOWN;
    /**
     * Whether the accessory can have its keys updated; NOT_AVAILABLE when it cannot.
     */
    private EncryptionDetailsState mKeyUpdates = EncryptionDetailsState.UNKNOWN;

    public EncryptionDetails() {
    }

    /**
     * Sets only the three key states; mKeyUpdates stays UNKNOWN until setKeyUpdates is called.
     */
    public EncryptionDetails(EncryptionDetailsState genericState, EncryptionDetailsState sredState, EncryptionDetailsState pinState) {
        mGenericState = genericState;
        mSredState = sredState;
        mPinState = pinState;
    }

    public EncryptionDetailsState getGenericState() {
        return mGenericState;
    }

    public void setGenericState(EncryptionDetailsState genericState) {
        mGenericState = genericState;
    }

    public EncryptionDetailsState getSredState() {
        return mSredState;
    }

    public void setSredState(EncryptionDetailsState sredState) {
        mSredState = sredState;
    }

    public EncryptionDetailsState getPinState() {
        return mPinState;
    }

    public void setPinState(EncryptionDetailsState pinState) {
        mPinState = pinState;
    }

    @Override
    public String toString() {
        // mKeyUpdates is left out of this text, so logs of this object do not show whether key
        // updates are possible.
        return "EncryptionDetails{generic=" + mGenericState + ", sred=" + mSredState + ", pin=" + mPinState + "}";
    }

    public EncryptionDetailsState getKeyUpdates() {
        return mKeyUpdates;
    }

    public void setKeyUpdates(EncryptionDetailsState keyUpdates) {
        mKeyUpdates = keyUpdates;
    }
}
