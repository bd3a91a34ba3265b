/*
 * Supplies VoidQueue instances through Dagger. get() first pulls a
 * ForceVoidTransactionServiceFactory and a VoidQueueStorage from their providers, then asks the
 * module to build the queue from them. The static voidQueue method holds that building step so it
 * can run without a factory instance, and create() is the static way to obtain the factory.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.processors.payworks.VoidQueueStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VoidQueueModule_VoidQueueFactory implements Factory<VoidQueue> {
  private final VoidQueueModule module;

  private final Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider;

  private final Provider<VoidQueueStorage> storageProvider;

  public VoidQueueModule_VoidQueueFactory(VoidQueueModule module,
      Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider,
      Provider<VoidQueueStorage> storageProvider) {
    this.module = module;
    this.serviceFactoryProvider = serviceFactoryProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public VoidQueue get() {
    // Both providers are asked anew on each call, so whether inputs are shared between queues
    // rests on how those providers are scoped.
    return voidQueue(module, serviceFactoryProvider.get(), storageProvider.get());
  }

  public static VoidQueueModule_VoidQueueFactory create(VoidQueueModule module,
      Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider,
      Provider<VoidQueueStorage> storageProvider) {
    return new VoidQueueModule_VoidQueueFactory(module, serviceFactoryProvider, storageProvider);
  }

  public static VoidQueue voidQueue(VoidQueueModule instance,
      ForceVoidTransactionServiceFactory serviceFactory, VoidQueueStorage storage) {
    // Preconditions.checkNotNull makes a null result from the module fail here with an exception
    // instead of passing null on to the caller.
    return (VoidQueue) Preconditions.checkNotNull(instance.voidQueue(serviceFactory, storage));
  }
}
