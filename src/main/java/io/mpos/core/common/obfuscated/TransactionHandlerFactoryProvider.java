package io.mpos.core.common.obfuscated;

import factory.ProviderWrapper;

import inject.Provider2;

/**
 * Adapts TransactionComponentFactory to PaymentDetailsFactory. provide wraps the adapter so it can
 * be injected as a Provider2.
 */
public final class TransactionHandlerFactoryProvider implements PaymentDetailsFactory {
  private final TransactionComponentFactory factory;

  public static Provider2 provide(TransactionComponentFactory factory) {
    return ProviderWrapper.of(new TransactionHandlerFactoryProvider(factory));
  }

  @Override
  public PaymentFullEmvWorkflow create(IccReceiptApplier workflow) {
    return factory.createTransactionHandler(workflow);
  }

  TransactionHandlerFactoryProvider(TransactionComponentFactory factory) {
    this.factory = factory;
  }
}
