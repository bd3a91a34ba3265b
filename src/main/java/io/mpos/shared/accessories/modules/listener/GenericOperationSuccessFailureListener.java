package io.mpos.shared.accessories.modules.listener;

/**
 * Result of an operation: success with its data, or failure with an error.
 */
public interface GenericOperationSuccessFailureListener<O, D>
        extends GenericOperationSuccessListener<O, D>, GenericOperationFailureListener<O> {
}
