package io.mpos.shared.accessories.modules.listener;

import io.mpos.core.common.obfuscated.UpgradeTarget;

/**
 * Result of an operation that the user can also cancel, or turn into another way of paying.
 */
public interface GenericOperationSuccessCancelUpgradeFailureListener<O, D> extends GenericOperationSuccessFailureListener<O, D> {

    void onOperationCancel(O operator);

    void onOperationUpgrade(O operator, UpgradeTarget target);
}
