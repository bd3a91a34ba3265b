package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Adapts TransactionComponentFactory to PaymentDetailsFactory. provide wraps the adapter so it can
 * be injected as a Provider.
 */
public final class TransactionHandlerFactoryProvider implements PaymentDetailsFactory {
  private final TransactionComponentFactory factory;

  public static Provider provide(TransactionComponentFactory factory) {
    return InstanceFactory.create(new TransactionHandlerFactoryProvider(factory));
  }

  @Override
  public PaymentFullEmvWorkflow create(IccReceiptApplier workflow) {
    return factory.createTransactionHandler(workflow);
  }

  TransactionHandlerFactoryProvider(TransactionComponentFactory factory) {
    this.factory = factory;
  }
}
