package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

/**
 * Result of an asynchronous storage or backend operation: its result, or the error.
 */
public interface OperationCallback<T> {

    void onSuccess(T result);

    void onFailure(MposError mposError);
}
