package io.mpos.paymentdetails;

/**
 * State of the contactless indicator lights on the accessory.
 */
public enum ContactlessIndicatorState {
    DISABLED
}
