/*
 * Immutable pair of a message and a numeric code, built only through the static create factory
 * because the constructor is private; ValidationExecutor hands these out from getErrors.
 */
package io.mpos.shared.validator;

/**
 * A failed check: a message and a numeric code (see ValidationErrorCode).
 */
public final class ValidationError {

    private final String mMessage;
    private final int mCode;

    private ValidationError(String message, int code) {
        mMessage = message;
        mCode = code;
    }

    /**
     * No checks: a null message or any int code is kept as given.
     */
    public static ValidationError create(String message, int code) {
        return new ValidationError(message, code);
    }

    public String getMessage() {
        return mMessage;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "ValidationError{code=" + mCode + ", message='" + mMessage + "'}";
    }
}
