package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * State of a print job, the text lines to show and the error if it failed.
 */
public interface PrintingProcessDetails {

    PrintingProcessDetailsState getState();

    PrintingProcessDetailsStateDetails getStateDetails();

    String[] getInformation();

    MposError getError();
}
