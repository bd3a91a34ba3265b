package io.mpos.shared.accessories;

/**
 * State of the accessory's encryption keys.
 */
public enum EncryptionDetailsState {
    UNKNOWN,
    NOT_INITIALIZED,
    NOT_AVAILABLE,
    AWAITING_KEYS,
    READY,
    ERROR
}
