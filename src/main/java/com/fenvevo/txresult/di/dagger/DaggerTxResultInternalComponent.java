/*
 * Wires the transaction-result screens: a Factory takes a Context and the parent
 * TxResultComponent, and the resulting component injects view model factories into the failed and
 * success fragments. Each dependency comes from the parent component's provision methods, checked
 * for null. Nothing is cached, so every injection builds its use cases and view model factory
 * anew.
 */
package com.fenvevo.txresult.di.dagger;

import android.content.Context;

import com.fenvevo.txresult.api.di.dagger.TxResultComponent;
import com.fenvevo.txresult.failed.TransactionFailedFragment;
import com.fenvevo.txresult.failed.TransactionFailedFragment_MembersInjector;
import com.fenvevo.txresult.failed.TransactionFailedViewModel;
import com.fenvevo.txresult.success.TransactionSuccessFragment;
import com.fenvevo.txresult.success.TransactionSuccessFragment_MembersInjector;
import com.fenvevo.txresult.success.TransactionSuccessViewModel;
import com.fenvevo.txresult.usecase.PrintReceiptUseCase;
import com.fenvevo.txresult.usecase.SetupPrintingUseCase;

import dagger.internal.Preconditions;

public final class DaggerTxResultInternalComponent {
  private DaggerTxResultInternalComponent() {
  }

  /**
   * Returns a new, stateless Factory on each call.
   */
  public static TxResultInternalComponent.Factory factory() {
    return new Factory();
  }

  public static final class Factory implements TxResultInternalComponent.Factory {
    private Factory() {
    }

    @Override
    public TxResultInternalComponent create(Context context, TxResultComponent txResultComponent) {
      // Both arguments must be non-null; Preconditions.checkNotNull throws NullPointerException
      // otherwise, before any component is built.
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(txResultComponent);
      return new TxResultInternalComponentImpl(txResultComponent, context);
    }
  }

  public static final class TxResultInternalComponentImpl implements TxResultInternalComponent {
    private final TxResultComponent txResultComponent;

    private final TxResultInternalComponentImpl txResultInternalComponentImpl = this;

    private final Context context;

    /**
     * Holds only the parent component and the context; every other object is created on demand by
     * the methods below.
     */
    private TxResultInternalComponentImpl(TxResultComponent txResultComponentParam,
        Context contextParam) {
      this.txResultComponent = txResultComponentParam;
      this.context = contextParam;
    }

    @Override
    public void inject(TransactionFailedFragment transactionFailedFragment) {
      injectTransactionFailedFragment(transactionFailedFragment);
    }

    @Override
    public void inject(TransactionSuccessFragment transactionSuccessFragment) {
      injectTransactionSuccessFragment(transactionSuccessFragment);
    }

    /**
     * Sets the fragment's view model factory through its members injector, using a factory built
     * just for this call.
     */
    private TransactionFailedFragment injectTransactionFailedFragment(
        TransactionFailedFragment instance) {
      TransactionFailedFragment_MembersInjector.injectViewModelFactory(instance, transactionFailedViewModelFactory());
      return instance;
    }

    private TransactionSuccessFragment injectTransactionSuccessFragment(
        TransactionSuccessFragment instance) {
      TransactionSuccessFragment_MembersInjector.injectViewModelFactory(instance, transactionSuccessViewModelFactory());
      return instance;
    }

    private PrintReceiptUseCase printReceiptUseCase() {
      // checkNotNullFromComponent throws if a parent provision method returns null, so a missing
      // printer, permission, event bus or dispatcher binding fails here, when the use case is
      // constructed.
      return new PrintReceiptUseCase(context, Preconditions.checkNotNullFromComponent(txResultComponent.printerApi()), Preconditions.checkNotNullFromComponent(txResultComponent.permissionUtils()), Preconditions.checkNotNullFromComponent(txResultComponent.eventBusWrapper()), Preconditions.checkNotNullFromComponent(txResultComponent.coroutinesDispatcherProvider()));
    }

    private SetupPrintingUseCase setupPrintingUseCase() {
      // Builds its own PrintReceiptUseCase, so this instance and any other built by
      // printReceiptUseCase() are distinct objects.
      return new SetupPrintingUseCase(Preconditions.checkNotNullFromComponent(txResultComponent.printerApi()), printReceiptUseCase(), Preconditions.checkNotNullFromComponent(txResultComponent.coroutinesDispatcherProvider()));
    }

    private TransactionFailedViewModel.TransactionFailedViewModelFactory transactionFailedViewModelFactory(
        ) {
      return new TransactionFailedViewModel.TransactionFailedViewModelFactory(Preconditions.checkNotNullFromComponent(txResultComponent.txResultApi()));
    }

    private TransactionSuccessViewModel.TransactionSuccessViewModelFactory transactionSuccessViewModelFactory(
        ) {
      // Calls setupPrintingUseCase() and printReceiptUseCase() separately, so the view model
      // factory gets two distinct PrintReceiptUseCase instances: one inside the setup use case and
      // one passed directly.
      return new TransactionSuccessViewModel.TransactionSuccessViewModelFactory(Preconditions.checkNotNullFromComponent(txResultComponent.txResultApi()), setupPrintingUseCase(), printReceiptUseCase(), Preconditions.checkNotNullFromComponent(txResultComponent.failureReasonStringMapper()));
    }
  }
}
