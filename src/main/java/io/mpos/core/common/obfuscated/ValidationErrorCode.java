/*
 * Pairs each validation error with a fixed integer from 1001 to 1017, readable through getCode.
 * The numbers are explicit constructor arguments rather than ordinals, so reordering or inserting
 * constants leaves existing codes unchanged.
 */
package io.mpos.core.common.obfuscated;

/**
 * Codes of the validation errors the validators report; each constant has its own code.
 */
public enum ValidationErrorCode {
    AMOUNT_CURRENCY_INVALID(1001),
    EXPIRY_INVALID(1002),
    EXPIRY_MISSING(1003),
    MAGSTRIPE_FALLBACK_NOT_ALLOWED(1004),
    MAGSTRIPE_INFORMATION_MISSING(1005),
    MASKED_TRACK2_MISSING(1006),
    SCHEME_MISSING(1007),
    SCHEME_UNKNOWN(1008),
    SERVICE_CODE_INVALID(1009),
    SERVICE_CODE_MISSING(1010),
    SOURCE_INVALID(1011),
    SOURCE_MISSING(1012),
    SRED_DATA_MISSING(1013),
    TRANSACTION_MISSING(1014),
    TRANSACTION_NOT_ACCEPTED(1015),
    TRANSACTION_NOT_REFUNDABLE(1016),
    TRANSACTION_PARAMETERS_INVALID(1017);

    private final int mCode;

    ValidationErrorCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
