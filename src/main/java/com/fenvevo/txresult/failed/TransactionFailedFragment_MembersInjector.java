/*
 * Sets the failed fragment's view model factory field; the private constructor leaves only this
 * static method for callers.
 */
package com.fenvevo.txresult.failed;

public final class TransactionFailedFragment_MembersInjector {
  private TransactionFailedFragment_MembersInjector() {
  }

  public static void injectViewModelFactory(TransactionFailedFragment instance,
      TransactionFailedViewModel.TransactionFailedViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
