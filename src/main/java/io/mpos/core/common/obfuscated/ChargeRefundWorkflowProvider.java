package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

/**
 * Supplier that builds a new RefundWorkflowRouter on every get(). The constructor takes
 * transaction before configuration, the opposite of PaymentChargeRefundProvider. Because every
 * argument has the same type, a mix-up compiles silently.
 */
public final class ChargeRefundWorkflowProvider implements dagger.internal.Factory {
   private final Providers.Provider2 transactionProvider;
   private final Providers.Provider2 configurationProvider;
   private final Providers.Provider2 sourceProvider;
   private final Providers.Provider2 paymentDetailsFactoryProvider;
   private final Providers.Provider2 accessoryProvider;
   private final Providers.Provider2 paymentDetailsWrapperFactoryProvider;
   private final Providers.Provider2 workflowFactoryProvider;

   public static RefundWorkflowRouter createRouter(DefaultTransaction transaction, Configuration configuration, Providers.Provider2 source, PaymentDetailsFactory paymentDetailsFactory, Providers.Provider2 accessory, PaymentDetailsWrapperFactory paymentDetailsWrapperFactory, PaymentChargeRefundWorkflowFactory workflowFactory) {
      return new RefundWorkflowRouter(transaction, configuration, source, paymentDetailsFactory, accessory, paymentDetailsWrapperFactory, workflowFactory);
   }

   public static ChargeRefundWorkflowProvider create(Providers.Provider2 transaction, Providers.Provider2 configuration, Providers.Provider2 source, Providers.Provider2 paymentDetailsFactory, Providers.Provider2 accessory, Providers.Provider2 paymentDetailsWrapperFactory, Providers.Provider2 workflowFactory) {
      return new ChargeRefundWorkflowProvider(transaction, configuration, source, paymentDetailsFactory, accessory, paymentDetailsWrapperFactory, workflowFactory);
   }

   public ChargeRefundWorkflowProvider(Providers.Provider2 transaction, Providers.Provider2 configuration, Providers.Provider2 source, Providers.Provider2 paymentDetailsFactory, Providers.Provider2 accessory, Providers.Provider2 paymentDetailsWrapperFactory, Providers.Provider2 workflowFactory) {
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

   /**
    * Source and accessory stay as providers. The other five are read and cast now, so a wrongly
    * typed provider fails on this call.
    */
   public RefundWorkflowRouter createRouter() {
      return createRouter((DefaultTransaction)this.transactionProvider.get(), (Configuration)this.configurationProvider.get(), this.sourceProvider, (PaymentDetailsFactory)this.paymentDetailsFactoryProvider.get(), this.accessoryProvider, (PaymentDetailsWrapperFactory)this.paymentDetailsWrapperFactoryProvider.get(), (PaymentChargeRefundWorkflowFactory)this.workflowFactoryProvider.get());
   }
}
