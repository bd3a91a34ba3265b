/*
 * Builds a PaymentFullEmvWorkflow from nine injected providers plus an IccReceiptApplier supplied
 * by the caller. Every call to createTransactionHandler reads each provider again, so whatever
 * they return at that moment, such as the DefaultTransaction, goes into the new workflow.
 * newInstance holds the actual constructor call and fixes the argument order.
 */
package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

public final class TransactionComponentFactory {
  /**
   * Raw Provider fields; each value is cast in createTransactionHandler, so a binding of the wrong
   * type fails with ClassCastException only when a workflow is built.
   */
  private final Provider processorProvider;

  private final Provider configurationProvider;

  private final Provider localeProvider;

  private final Provider transactionProvider;

  private final Provider workflowFactoryProvider;

  private final Provider textDisplayerProvider;

  private final Provider profilerProvider;

  /**
   * A second PaymentTextDisplayer source, kept separate from textDisplayerProvider; the two reach
   * the workflow constructor in different argument positions.
   */
  private final Provider secondTextDisplayerProvider;

  private final Provider displayerHelperProvider;

  /**
   * The caller's IccReceiptApplier is the only argument not taken from a provider.
   */
  public PaymentFullEmvWorkflow createTransactionHandler(IccReceiptApplier workflow) {
    return newInstance((TransactionProcessor) processorProvider.get(),
        (Configuration) configurationProvider.get(), (Locale) localeProvider.get(),
        (DefaultTransaction) transactionProvider.get(),
        (TransactionWorkflowFactory) workflowFactoryProvider.get(),
        (PaymentTextDisplayer) textDisplayerProvider.get(), workflow, (Profiler) profilerProvider.get(),
        (PaymentTextDisplayer) secondTextDisplayerProvider.get(),
        (PaymentTextDisplayerHelper) displayerHelperProvider.get());
  }

  /**
   * The applier sits between the first text displayer and the profiler, so the argument order here
   * differs from the provider order; swapping the two displayers would compile but pass them to
   * the wrong parameters.
   */
  public static PaymentFullEmvWorkflow newInstance(TransactionProcessor processor,
      Configuration configuration, Locale locale, DefaultTransaction transaction,
      TransactionWorkflowFactory workflowFactory, PaymentTextDisplayer textDisplayer, IccReceiptApplier workflow,
      Profiler profiler, PaymentTextDisplayer secondTextDisplayer, PaymentTextDisplayerHelper displayerHelper) {
    return new PaymentFullEmvWorkflow(processor, configuration, locale, transaction, workflowFactory, textDisplayer, workflow, profiler, secondTextDisplayer, displayerHelper);
  }

  /**
   * Static form of the constructor; the providers must come in the same order, since all are raw
   * Provider and a mix-up is not caught by the compiler.
   */
  public static TransactionComponentFactory of(Provider processorProvider,
      Provider configurationProvider, Provider localeProvider,
      Provider transactionProvider, Provider workflowFactoryProvider,
      Provider textDisplayerProvider, Provider profilerProvider,
      Provider secondTextDisplayerProvider,
      Provider displayerHelperProvider) {
    return new TransactionComponentFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, workflowFactoryProvider, textDisplayerProvider, profilerProvider, secondTextDisplayerProvider, displayerHelperProvider);
  }

  public TransactionComponentFactory(Provider processorProvider,
      Provider configurationProvider, Provider localeProvider,
      Provider transactionProvider, Provider workflowFactoryProvider,
      Provider textDisplayerProvider, Provider profilerProvider,
      Provider secondTextDisplayerProvider,
      Provider displayerHelperProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.textDisplayerProvider = textDisplayerProvider;
    this.profilerProvider = profilerProvider;
    this.secondTextDisplayerProvider = secondTextDisplayerProvider;
    this.displayerHelperProvider = displayerHelperProvider;
  }
}
