/*
 * Supplies VoidQueueStorage through Dagger by taking an MposDatabaseProvider from its provider on
 * each get() and passing it to the module's voidQueueStorage method. The static voidQueueStorage
 * method holds that building step and rejects a null result; create() is the static way to obtain
 * the factory.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.shared.processors.payworks.VoidQueueStorage;
import io.mpos.shared.provider.MposDatabaseProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VoidQueueModule_VoidQueueStorageFactory implements Factory<VoidQueueStorage> {
  private final VoidQueueModule module;

  private final Provider<MposDatabaseProvider> mposDatabaseProvider;

  public VoidQueueModule_VoidQueueStorageFactory(VoidQueueModule module,
      Provider<MposDatabaseProvider> mposDatabaseProvider) {
    this.module = module;
    this.mposDatabaseProvider = mposDatabaseProvider;
  }

  @Override
  public VoidQueueStorage get() {
    return voidQueueStorage(module, mposDatabaseProvider.get());
  }

  public static VoidQueueModule_VoidQueueStorageFactory create(VoidQueueModule module,
      Provider<MposDatabaseProvider> mposDatabaseProvider) {
    return new VoidQueueModule_VoidQueueStorageFactory(module, mposDatabaseProvider);
  }

  public static VoidQueueStorage voidQueueStorage(VoidQueueModule instance,
      MposDatabaseProvider mposDatabaseProvider) {
    // A null from the module raises an exception here, so callers never receive a null storage.
    return (VoidQueueStorage) Preconditions.checkNotNull(instance.voidQueueStorage(mposDatabaseProvider));
  }
}
