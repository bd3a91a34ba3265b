/*
 * Tells a SendCustomerReceiptListener whether sending the customer receipt for a transaction
 * identifier worked; one constructor takes both values, and a null error means success.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.SendCustomerReceiptListener;

public class SendCustomerReceiptInternalEvent extends ListenerDispatcher<SendCustomerReceiptListener> {


  String mTransactionIdentifier;
  MposError mError;


  public SendCustomerReceiptInternalEvent(String identifier, MposError error) {
    this.mTransactionIdentifier = identifier;
    this.mError = error;
  }

  @Override
  public void dispatch(SendCustomerReceiptListener listener) {
    // The identifier goes to either callback, so it is needed even when sending failed.
    if (mError != null) {
      listener.onCustomerReceiptSendFailure(mTransactionIdentifier, mError);
    } else {
      listener.onCustomerReceiptSendSuccess(mTransactionIdentifier);
    }

  }


}
