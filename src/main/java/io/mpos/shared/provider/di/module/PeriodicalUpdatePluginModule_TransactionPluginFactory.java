/*
 * Supplies a TransactionPlugin from PeriodicalUpdatePluginModule without dependencies; this type
 * is also an input of the PeriodicalUpdateRunner factory.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.shared.TransactionPlugin;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PeriodicalUpdatePluginModule_TransactionPluginFactory implements Factory<TransactionPlugin> {
  private final PeriodicalUpdatePluginModule module;

  public PeriodicalUpdatePluginModule_TransactionPluginFactory(PeriodicalUpdatePluginModule module) {
    this.module = module;
  }

  @Override
  public TransactionPlugin get() {
    // Each get() calls the module again; whether the plugin is shared is up to the module.
    return transactionPlugin(module);
  }

  public static PeriodicalUpdatePluginModule_TransactionPluginFactory create(
      PeriodicalUpdatePluginModule module) {
    return new PeriodicalUpdatePluginModule_TransactionPluginFactory(module);
  }

  public static TransactionPlugin transactionPlugin(PeriodicalUpdatePluginModule instance) {
    // A null plugin from the module raises NullPointerException.
    return Preconditions.checkNotNull(instance.transactionPlugin());
  }
}
