/*
 * Builds a PaymentUsMagstripeRefundWorkflow for dependency injection from six raw javax.inject
 * providers. get() goes through the instance createTransactionHandler(), which resolves every
 * provider on each call, unlike the router providers that pass some through unresolved. It hands
 * the values to the static overload, which calls the constructor, so each call yields a new
 * workflow.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

public final class TransactionHandlerProvider implements dagger.internal.Factory {
   private final javax.inject.Provider processorProvider;
   private final javax.inject.Provider configurationProvider;
   private final javax.inject.Provider localeProvider;
   private final javax.inject.Provider transactionProvider;
   private final javax.inject.Provider workflowFactoryProvider;
   private final javax.inject.Provider profilerProvider;

   /**
    * The raw Provider parameters let a swapped argument compile; the mistake shows up only when
    * get() casts.
    */
   public static TransactionHandlerProvider create(javax.inject.Provider processor, javax.inject.Provider configuration, javax.inject.Provider locale, javax.inject.Provider transaction, javax.inject.Provider workflowFactory, javax.inject.Provider profiler) {
      return new TransactionHandlerProvider(processor, configuration, locale, transaction, workflowFactory, profiler);
   }

   public TransactionHandlerProvider(javax.inject.Provider processor, javax.inject.Provider configuration, javax.inject.Provider locale, javax.inject.Provider transaction, javax.inject.Provider workflowFactory, javax.inject.Provider profiler) {
      this.processorProvider = processor;
      this.configurationProvider = configuration;
      this.localeProvider = locale;
      this.transactionProvider = transaction;
      this.workflowFactoryProvider = workflowFactory;
      this.profilerProvider = profiler;
   }

   public PaymentUsMagstripeRefundWorkflow createTransactionHandler() {
      // Arguments resolve left to right: processor, configuration, locale, transaction, workflow
      // factory, profiler. A provider that yields the wrong type fails its cast with
      // ClassCastException.
      return createTransactionHandler((TransactionProcessor)this.processorProvider.get(), (Configuration)this.configurationProvider.get(), (Locale)this.localeProvider.get(), (DefaultTransaction)this.transactionProvider.get(), (TransactionWorkflowFactory)this.workflowFactoryProvider.get(), (Profiler)this.profilerProvider.get());
   }

   /**
    * Useful when the caller already holds the resolved values.
    */
   public static PaymentUsMagstripeRefundWorkflow createTransactionHandler(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory workflowFactory, Profiler profiler) {
      return new PaymentUsMagstripeRefundWorkflow(processor, configuration, locale, transaction, workflowFactory, profiler);
   }

   @Override
   public Object get() {
      return createTransactionHandler();
   }
}
