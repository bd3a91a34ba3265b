/*
 * Carries the outcome of an abort request to an AbortTransactionListener: dispatch reports failure
 * when an MposError is held and success otherwise.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AbortTransactionListener;

public class AbortTransactionInternalEvent extends ListenerDispatcher<AbortTransactionListener> {
  private MposError mposError;

  public AbortTransactionInternalEvent() {
  }

  public AbortTransactionInternalEvent(MposError mposError) {
    this.mposError = mposError;
  }

  @Override
  public void dispatch(AbortTransactionListener listener) {
    // Only the error's presence picks the callback, so the no-argument constructor and the error
    // constructor given null both report success.
    if (mposError != null) {
      listener.onTransactionAbortFailure(mposError);
    } else {
      listener.onTransactionAbortSuccess();
    }
  }
}
