package io.mpos.shared.processors;

import javax.inject.Provider;

import io.mpos.provider.ProviderMode;

import dagger.internal.InstanceFactory;

/**
 * Adapts the generated processor factory to the AccountProcessorFactory interface. The provider
 * mode is supplied per call.
 */
public final class AccountProcessorFactory_Impl implements AccountProcessorFactory {
  private final AccountProcessor_Factory delegateFactory;

  AccountProcessorFactory_Impl(AccountProcessor_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AccountProcessor create(ProviderMode providerMode) {
    return delegateFactory.get(providerMode);
  }

  public static Provider<AccountProcessorFactory> create(AccountProcessor_Factory delegateFactory) {
    return InstanceFactory.create(new AccountProcessorFactory_Impl(delegateFactory));
  }
}
