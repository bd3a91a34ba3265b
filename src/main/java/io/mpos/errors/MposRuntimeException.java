/*
 * Wraps an MposError in an unchecked exception. The two convenience constructors build a
 * DefaultMposError and delegate to the first constructor, which copies the error's info and
 * exception into the message and cause.
 */
package io.mpos.errors;

import io.mpos.shared.errors.DefaultMposError;

/**
 * Unchecked exception carrying an {@link MposError}; its message is the error's info.
 */
public class MposRuntimeException extends RuntimeException {

    private final MposError mError;

    public MposRuntimeException(MposError error) {
        // A null error is accepted and gives a null message and cause.
        super(error != null ? error.getInfo() : null, error != null ? error.getException() : null);
        mError = error;
    }

    public MposRuntimeException(ErrorType errorType, String info) {
        this(new DefaultMposError(errorType, info));
    }

    public MposRuntimeException(ErrorType errorType) {
        this(new DefaultMposError(errorType));
    }

    public MposError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "MposRuntimeException{error=" + mError + "}";
    }
}
