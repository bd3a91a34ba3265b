package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * State of an accessory process, the text lines to show and the error if it failed.
 */
public interface AccessoryProcessDetails {
    AccessoryProcessDetailsState getState();

    String[] getInformation();

    MposError getError();
}
