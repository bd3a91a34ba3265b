package io.mpos.shared.accessories.modules.listener;

/**
 * Success half of an operation's result: who ran the operation and what it produced.
 */
public interface GenericOperationSuccessListener<O, D> {
    void onOperationSuccess(O operator, D data);
}
