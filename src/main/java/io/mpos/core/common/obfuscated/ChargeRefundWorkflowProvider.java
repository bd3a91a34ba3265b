/*
 * Builds a RefundWorkflowRouter for dependency injection from seven raw javax.inject providers
 * held in final fields. Each get() call goes through the instance createRouter(). That method
 * resolves five providers at once and hands the source and accessory providers over unresolved, so
 * the router can fetch them later. It then passes everything to the static createRouter(), which
 * only calls the constructor, so a new router is made on every call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

public final class ChargeRefundWorkflowProvider implements dagger.internal.Factory {
   private final javax.inject.Provider transactionProvider;
   private final javax.inject.Provider configurationProvider;
   private final javax.inject.Provider sourceProvider;
   private final javax.inject.Provider paymentDetailsFactoryProvider;
   private final javax.inject.Provider accessoryProvider;
   private final javax.inject.Provider paymentDetailsWrapperFactoryProvider;
   private final javax.inject.Provider workflowFactoryProvider;

   /**
    * The static overload lets a caller that already holds resolved values build a router without
    * the provider fields.
    */
   public static RefundWorkflowRouter createRouter(DefaultTransaction transaction, Configuration configuration, javax.inject.Provider source, PaymentDetailsFactory paymentDetailsFactory, javax.inject.Provider accessory, PaymentDetailsWrapperFactory paymentDetailsWrapperFactory, PaymentChargeRefundWorkflowFactory workflowFactory) {
      return new RefundWorkflowRouter(transaction, configuration, source, paymentDetailsFactory, accessory, paymentDetailsWrapperFactory, workflowFactory);
   }

   /**
    * Same as calling the constructor. The Provider parameters are raw types, so arguments given in
    * the wrong order still compile.
    */
   public static ChargeRefundWorkflowProvider create(javax.inject.Provider transaction, javax.inject.Provider configuration, javax.inject.Provider source, javax.inject.Provider paymentDetailsFactory, javax.inject.Provider accessory, javax.inject.Provider paymentDetailsWrapperFactory, javax.inject.Provider workflowFactory) {
      return new ChargeRefundWorkflowProvider(transaction, configuration, source, paymentDetailsFactory, accessory, paymentDetailsWrapperFactory, workflowFactory);
   }

   public ChargeRefundWorkflowProvider(javax.inject.Provider transaction, javax.inject.Provider configuration, javax.inject.Provider source, javax.inject.Provider paymentDetailsFactory, javax.inject.Provider accessory, javax.inject.Provider paymentDetailsWrapperFactory, javax.inject.Provider workflowFactory) {
      this.transactionProvider = transaction;
      this.configurationProvider = configuration;
      this.sourceProvider = source;
      this.paymentDetailsFactoryProvider = paymentDetailsFactory;
      this.accessoryProvider = accessory;
      this.paymentDetailsWrapperFactoryProvider = paymentDetailsWrapperFactory;
      this.workflowFactoryProvider = workflowFactory;
   }

   @Override
   public Object get() {
      return createRouter();
   }

   public RefundWorkflowRouter createRouter() {
      // Java evaluates arguments left to right, so the providers resolve in this order:
      // transaction, configuration, payment details factory, wrapper factory, workflow factory.
      // Each cast throws ClassCastException if its provider yields another type.
      return createRouter((DefaultTransaction)this.transactionProvider.get(), (Configuration)this.configurationProvider.get(), this.sourceProvider, (PaymentDetailsFactory)this.paymentDetailsFactoryProvider.get(), this.accessoryProvider, (PaymentDetailsWrapperFactory)this.paymentDetailsWrapperFactoryProvider.get(), (PaymentChargeRefundWorkflowFactory)this.workflowFactoryProvider.get());
   }
}
