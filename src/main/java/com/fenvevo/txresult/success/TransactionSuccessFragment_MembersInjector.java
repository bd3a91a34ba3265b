/*
 * Assigns the view model factory directly to the success fragment's field; the class only holds
 * this static method.
 */
package com.fenvevo.txresult.success;

public final class TransactionSuccessFragment_MembersInjector {
  private TransactionSuccessFragment_MembersInjector() {
  }

  public static void injectViewModelFactory(TransactionSuccessFragment instance,
      TransactionSuccessViewModel.TransactionSuccessViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
