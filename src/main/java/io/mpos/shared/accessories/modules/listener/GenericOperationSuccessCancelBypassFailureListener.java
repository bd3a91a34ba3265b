package io.mpos.shared.accessories.modules.listener;

/**
 * Result of an operation the user can cancel or bypass (such as PIN entry).
 */
public interface GenericOperationSuccessCancelBypassFailureListener<O, D> extends GenericOperationSuccessFailureListener<O, D> {

    void onOperationCancel(O operator);

    void onOperationBypass(O operator);
}
