/*
 * Produces a TransactionProcessor by passing the current DefaultProvider and DefaultTransaction to
 * ProcessorModule.abstractTransactionProcessor, which makes the choice; this class only resolves
 * the inputs and checks the result. Dagger components use the create method or the static
 * abstractTransactionProcessor method.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.transactions.DefaultTransaction;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the transaction processor that ProcessorModule picks for the transaction. Nothing is
 * cached: each get() resolves the provider and the transaction again.
 */
public final class ProcessorModule_AbstractTransactionProcessorFactory implements Factory<TransactionProcessor> {
  private final ProcessorModule module;

  private final Provider<DefaultProvider> defaultProviderProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  public ProcessorModule_AbstractTransactionProcessorFactory(ProcessorModule module,
      Provider<DefaultProvider> defaultProviderProvider,
      Provider<DefaultTransaction> transactionProvider) {
    this.module = module;
    this.defaultProviderProvider = defaultProviderProvider;
    this.transactionProvider = transactionProvider;
  }

  @Override
  public TransactionProcessor get() {
    // The two providers are resolved in this order on each call, before the module method runs.
    return abstractTransactionProcessor(module, defaultProviderProvider.get(), transactionProvider.get());
  }

  public static ProcessorModule_AbstractTransactionProcessorFactory create(ProcessorModule module,
      Provider<DefaultProvider> defaultProviderProvider,
      Provider<DefaultTransaction> transactionProvider) {
    return new ProcessorModule_AbstractTransactionProcessorFactory(module, defaultProviderProvider, transactionProvider);
  }

  /**
   * Static entry that get() uses and that callers holding the values can use directly; if the
   * module method returns null, checkNotNullFromProvides throws instead of passing null on.
   */
  public static TransactionProcessor abstractTransactionProcessor(ProcessorModule module,
      DefaultProvider defaultProvider, DefaultTransaction transaction) {
    return Preconditions.checkNotNullFromProvides(module.abstractTransactionProcessor(defaultProvider, transaction));
  }
}
