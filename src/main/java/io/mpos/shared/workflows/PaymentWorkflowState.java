package io.mpos.shared.workflows;

/**
 * Whether a payment workflow is still in the payment or already after it.
 */
public enum PaymentWorkflowState {
    IN_PAYMENT,
    POST_PAYMENT
}
