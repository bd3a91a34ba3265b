package io.mpos.errors;

/**
 * The area an {@link ErrorType} comes from.
 */
public enum ErrorSource {
    UNKNOWN,
    PARAMETER,
    ACCESSORY,
    TRANSACTION,
    SERVER,
    SDK,
    TAP2PHONE_SDK,
    INTERNAL
}
