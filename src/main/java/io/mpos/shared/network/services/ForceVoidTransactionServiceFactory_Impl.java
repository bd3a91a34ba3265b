/*
 * Implements ForceVoidTransactionServiceFactory by handing the caller's ProviderOptions to a
 * ForceVoidTransactionService_Factory, which supplies the remaining dependencies itself.
 */
package io.mpos.shared.network.services;

import javax.inject.Provider;

import io.mpos.provider.ProviderOptions;

import dagger.internal.InstanceFactory;

public final class ForceVoidTransactionServiceFactory_Impl implements ForceVoidTransactionServiceFactory {
  private final ForceVoidTransactionService_Factory delegateFactory;

  ForceVoidTransactionServiceFactory_Impl(ForceVoidTransactionService_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ForceVoidTransactionService create(ProviderOptions providerOptions) {
    return delegateFactory.get(providerOptions);
  }

  public static Provider<ForceVoidTransactionServiceFactory> create(
      ForceVoidTransactionService_Factory delegateFactory) {
    // Wraps one factory instance in a Dagger InstanceFactory, so every injection gets that same
    // instance.
    return InstanceFactory.create(new ForceVoidTransactionServiceFactory_Impl(delegateFactory));
  }
}
