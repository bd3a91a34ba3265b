package io.mpos.shared.errors;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;

/**
 * The SDK's own {@link MposError}. An error built from an exception takes the type and info of an
 * {@link MposRuntimeException} it wraps; any other exception becomes an INTERNAL_INCONSISTENCY with
 * the exception kept as cause.
 */
public class DefaultMposError implements MposError {

    private ErrorType mErrorType;
    private String mInfo;
    private Exception mException;

    public DefaultMposError(ErrorType errorType) {
        this(errorType, null);
    }

    public DefaultMposError(ErrorType errorType, String info) {
        mErrorType = errorType != null ? errorType : ErrorType.UNKNOWN;
        mInfo = info;
    }

    public DefaultMposError(Throwable throwable) {
        if (throwable instanceof MposRuntimeException && ((MposRuntimeException) throwable).getError() != null) {
            MposError error = ((MposRuntimeException) throwable).getError();
            mErrorType = error.getErrorType();
            mInfo = error.getInfo();
        } else {
            mErrorType = ErrorType.INTERNAL_INCONSISTENCY;
            mInfo = throwable != null ? throwable.getMessage() : null;
        }
        add(throwable);
    }

    /**
     * Keeps the given throwable as the cause of this error.
     */
    public void add(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        mException = throwable instanceof Exception ? (Exception) throwable : new RuntimeException(throwable);
    }

    @Override
    public ErrorType getErrorType() {
        return mErrorType;
    }

    public void setErrorType(ErrorType errorType) {
        mErrorType = errorType;
    }

    @Override
    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    @Override
    public String getDeveloperInfo() {
        if (mException == null) {
            return mInfo;
        }
        return mInfo + " (cause: " + mException + ")";
    }

    @Override
    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "DefaultMposError{errorType=" + mErrorType + ", info='" + mInfo + "'"
                + (mException != null ? ", exception=" + mException : "") + "}";
    }
}
