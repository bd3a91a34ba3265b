/*
 * Builds a ChargeWorkflowRouter for dependency injection from seven raw javax.inject providers.
 * get() delegates to the instance createRouter(), which resolves only the configuration,
 * transaction and workflow factory providers. It passes the source, payment details, accessory and
 * listener providers on unresolved, for the router to query later. The static createRouter() only
 * calls the constructor, so every get() yields a fresh router.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

public final class PaymentChargeRefundProvider implements dagger.internal.Factory {
   private final javax.inject.Provider configurationProvider;
   private final javax.inject.Provider transactionProvider;
   private final javax.inject.Provider sourceProvider;
   private final javax.inject.Provider workflowFactoryProvider;
   private final javax.inject.Provider paymentDetailsProvider;
   private final javax.inject.Provider accessoryProvider;
   private final javax.inject.Provider listenerProvider;

   public ChargeWorkflowRouter createRouter() {
      // Resolution happens at each call, not when the factory is built. Whether repeated routers
      // share one transaction object depends on what the transaction provider returns on each
      // get().
      return createRouter((Configuration)this.configurationProvider.get(), (DefaultTransaction)this.transactionProvider.get(), this.sourceProvider, (PaymentChargeRefundWorkflowFactory)this.workflowFactoryProvider.get(), this.paymentDetailsProvider, this.accessoryProvider, this.listenerProvider);
   }

   /**
    * Configuration comes before transaction here, the reverse of ChargeRefundWorkflowProvider.
    * Because the providers are raw types, a swapped pair compiles and only fails as a
    * ClassCastException when resolved.
    */
   public static ChargeWorkflowRouter createRouter(Configuration configuration, DefaultTransaction transaction, javax.inject.Provider source, PaymentChargeRefundWorkflowFactory workflowFactory, javax.inject.Provider paymentDetails, javax.inject.Provider accessory, javax.inject.Provider listener) {
      return new ChargeWorkflowRouter(configuration, transaction, source, workflowFactory, paymentDetails, accessory, listener);
   }

   public static PaymentChargeRefundProvider create(javax.inject.Provider configuration, javax.inject.Provider transaction, javax.inject.Provider source, javax.inject.Provider workflowFactory, javax.inject.Provider paymentDetails, javax.inject.Provider accessory, javax.inject.Provider listener) {
      return new PaymentChargeRefundProvider(configuration, transaction, source, workflowFactory, paymentDetails, accessory, listener);
   }

   public PaymentChargeRefundProvider(javax.inject.Provider configuration, javax.inject.Provider transaction, javax.inject.Provider source, javax.inject.Provider workflowFactory, javax.inject.Provider paymentDetails, javax.inject.Provider accessory, javax.inject.Provider listener) {
      this.configurationProvider = configuration;
      this.transactionProvider = transaction;
      this.sourceProvider = source;
      this.workflowFactoryProvider = workflowFactory;
      this.paymentDetailsProvider = paymentDetails;
      this.accessoryProvider = accessory;
      this.listenerProvider = listener;
   }

   @Override
   public Object get() {
      return createRouter();
   }
}
