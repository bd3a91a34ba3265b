package io.mpos.shared.accessories;

/**
 * How encryption keys get onto an accessory.
 */
public enum EncryptionKeyInjectionStrategy {
    KEY_GENERATION,
    KEY_LOADING,
    NOT_SUPPORTED
}
