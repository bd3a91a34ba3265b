/*
 * Assembles a PeriodicalUpdateRunner from a DefaultProvider, an ExecutorConfig, an
 * AccessoryUpdateTracker and a TransactionPlugin, each reached through its own Provider. The
 * tracker and plugin types match what the two PeriodicalUpdatePluginModule factories supply. get()
 * resolves all four and hands them to PeriodicalUpdateRunnerModule through the static method. That
 * method throws NullPointerException if the module returns null.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.updatecheck.ExecutorConfig;
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory implements Factory<PeriodicalUpdateRunner> {
  private final PeriodicalUpdateRunnerModule module;

  /**
   * Despite its name, this field is a Provider that yields a DefaultProvider, not a
   * DefaultProvider itself.
   */
  private final Provider<DefaultProvider> defaultProvider;

  private final Provider<ExecutorConfig> executorConfigProvider;

  /**
   * Supplies the AccessoryUpdateTracker that is passed to the module as its third argument.
   */
  private final Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider;

  private final Provider<TransactionPlugin> transactionPluginProvider;

  public PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory(
      PeriodicalUpdateRunnerModule module, Provider<DefaultProvider> defaultProvider,
      Provider<ExecutorConfig> executorConfigProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<TransactionPlugin> transactionPluginProvider) {
    this.module = module;
    this.defaultProvider = defaultProvider;
    this.executorConfigProvider = executorConfigProvider;
    this.accessoryUpdateTrackerPluginProvider = accessoryUpdateTrackerPluginProvider;
    this.transactionPluginProvider = transactionPluginProvider;
  }

  @Override
  public PeriodicalUpdateRunner get() {
    // The four providers are resolved left to right on every call, so an exception from an earlier
    // one stops the later ones from being queried and the module is not reached.
    return periodicalUpdateRunner$mpos_core(module, defaultProvider.get(), executorConfigProvider.get(), accessoryUpdateTrackerPluginProvider.get(), transactionPluginProvider.get());
  }

  public static PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory create(
      PeriodicalUpdateRunnerModule module, Provider<DefaultProvider> defaultProvider,
      Provider<ExecutorConfig> executorConfigProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<TransactionPlugin> transactionPluginProvider) {
    return new PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory(module, defaultProvider, executorConfigProvider, accessoryUpdateTrackerPluginProvider, transactionPluginProvider);
  }

  public static PeriodicalUpdateRunner periodicalUpdateRunner$mpos_core(
      PeriodicalUpdateRunnerModule instance, DefaultProvider defaultProvider,
      ExecutorConfig executorConfig, AccessoryUpdateTracker accessoryUpdateTrackerPlugin,
      TransactionPlugin transactionPlugin) {
    // Arguments follow the module signature: default provider, executor config, tracker, then
    // plugin. The four types differ, so a reordering would not compile.
    return Preconditions.checkNotNull(instance.periodicalUpdateRunner$mpos_core(defaultProvider, executorConfig, accessoryUpdateTrackerPlugin, transactionPlugin));
  }
}
