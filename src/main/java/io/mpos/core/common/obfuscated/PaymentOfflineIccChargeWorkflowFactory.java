/*
 * Wires the workflow's eight constructor dependencies through untyped javax.inject Providers for
 * dependency injection. get delegates to createWorkflow, which reads every provider and casts each
 * value to the constructor's parameter type. One static create builds a workflow directly from
 * ready values; the other builds this factory from providers.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import javax.inject.Provider;

import java.util.Locale;

/**
 * Factory that builds a new workflow on every get(), taking each dependency from its provider at
 * that moment.
 */
public final class PaymentOfflineIccChargeWorkflowFactory implements Factory {
  /**
   * Providers are stored untyped. A provider that yields the wrong type fails only when
   * createWorkflow casts its value.
   */
  private final Provider transactionProvider;
  
  private final Provider workflowFactoryProvider;
  
  private final Provider imageHelperProvider;
  
  private final Provider textDisplayerProvider;
  
  private final Provider profilerProvider;
  
  private final Provider processorProvider;
  
  private final Provider configurationProvider;
  
  private final Provider localeProvider;
  
  /**
   * Casts run in the constructor's parameter order: processor, configuration, locale, transaction,
   * workflow factory, image helper, text displayer and profiler.
   */
  public PaymentOfflineIccChargeWorkflow createWorkflow() {
    return create(
        (TransactionProcessor)this.processorProvider.get(),
        (Configuration)this.configurationProvider.get(),
        (Locale)this.localeProvider.get(),
        (DefaultTransaction)this.transactionProvider.get(),
        (TransactionWorkflowFactory)this.workflowFactoryProvider.get(),
        (AbstractImageHelper)this.imageHelperProvider.get(),
        (PaymentTextDisplayer)this.textDisplayerProvider.get(),
        (Profiler)this.profilerProvider.get());
  }
  
  /**
   * Builds a workflow without any provider; the text displayer is passed in as cardRemovalHelper.
   */
  public static PaymentOfflineIccChargeWorkflow create(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory workflowFactory, AbstractImageHelper imageHelper, PaymentTextDisplayer cardRemovalHelper, Profiler profiler) {
    return new PaymentOfflineIccChargeWorkflow(processor, configuration, locale, transaction, workflowFactory, imageHelper, cardRemovalHelper, profiler);
  }
  
  /**
   * Its parameter order, starting with processor, configuration and locale, differs from the field
   * declaration order. Callers must follow the parameters, not the fields.
   */
  public static PaymentOfflineIccChargeWorkflowFactory create(Provider processorProvider, Provider configurationProvider, Provider localeProvider, Provider transactionProvider, Provider workflowFactoryProvider, Provider imageHelperProvider, Provider textDisplayerProvider, Provider profilerProvider) {
    return new PaymentOfflineIccChargeWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, workflowFactoryProvider, imageHelperProvider, textDisplayerProvider, profilerProvider);
  }
  
  @Override
  public Object get() {
    return createWorkflow();
  }
  
  public PaymentOfflineIccChargeWorkflowFactory(Provider processorProvider, Provider configurationProvider, Provider localeProvider, Provider transactionProvider, Provider workflowFactoryProvider, Provider imageHelperProvider, Provider textDisplayerProvider, Provider profilerProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.imageHelperProvider = imageHelperProvider;
    this.textDisplayerProvider = textDisplayerProvider;
    this.profilerProvider = profilerProvider;
  }
}
