package io.mpos.errors;

/**
 * An error reported by the SDK: its type, a human readable info text, and the exception that
 * caused it, if any.
 */
public interface MposError {

    ErrorType getErrorType();

    /**
     * @return the text describing the error for the integrator, or null
     */
    String getInfo();

    /**
     * @return the text for a developer: the info plus the cause, if there is one
     */
    String getDeveloperInfo();

    /**
     * @return the exception that caused this error, or null
     */
    Exception getException();
}
