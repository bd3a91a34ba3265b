package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

/**
 * Supplier that builds a new ChargeWorkflowRouter on every get().
 */
public final class PaymentChargeRefundProvider implements dagger.internal.Factory {
   private final Providers.Provider2 configurationProvider;
   private final Providers.Provider2 transactionProvider;
   private final Providers.Provider2 sourceProvider;
   private final Providers.Provider2 workflowFactoryProvider;
   private final Providers.Provider2 paymentDetailsProvider;
   private final Providers.Provider2 accessoryProvider;
   private final Providers.Provider2 listenerProvider;

   /**
    * Only configuration, transaction and the workflow factory are read and cast here. Source,
    * payment details, accessory and listener are passed on as unread providers, so this call does
    * not fix their values.
    */
   public ChargeWorkflowRouter createRouter() {
      return createRouter((Configuration)this.configurationProvider.get(), (DefaultTransaction)this.transactionProvider.get(), this.sourceProvider, (PaymentChargeRefundWorkflowFactory)this.workflowFactoryProvider.get(), this.paymentDetailsProvider, this.accessoryProvider, this.listenerProvider);
   }

   public static ChargeWorkflowRouter createRouter(Configuration configuration, DefaultTransaction transaction, Providers.Provider2 source, PaymentChargeRefundWorkflowFactory workflowFactory, Providers.Provider2 paymentDetails, Providers.Provider2 accessory, Providers.Provider2 listener) {
      return new ChargeWorkflowRouter(configuration, transaction, source, workflowFactory, paymentDetails, accessory, listener);
   }

   public static PaymentChargeRefundProvider create(Providers.Provider2 configuration, Providers.Provider2 transaction, Providers.Provider2 source, Providers.Provider2 workflowFactory, Providers.Provider2 paymentDetails, Providers.Provider2 accessory, Providers.Provider2 listener) {
      return new PaymentChargeRefundProvider(configuration, transaction, source, workflowFactory, paymentDetails, accessory, listener);
   }

   /**
    * All seven parameters share one type, so two swapped arguments still compile. The order here
    * also differs from ChargeRefundWorkflowProvider, where transaction comes first.
    */
   public PaymentChargeRefundProvider(Providers.Provider2 configuration, Providers.Provider2 transaction, Providers.Provider2 source, Providers.Provider2 workflowFactory, Providers.Provider2 paymentDetails, Providers.Provider2 accessory, Providers.Provider2 listener) {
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
