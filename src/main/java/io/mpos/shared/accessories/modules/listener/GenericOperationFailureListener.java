package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;

/**
 * Failure half of an operation's result: who ran the operation and the error.
 */
public interface GenericOperationFailureListener<O> {
    void onOperationFailure(O operator, MposError error);
}
