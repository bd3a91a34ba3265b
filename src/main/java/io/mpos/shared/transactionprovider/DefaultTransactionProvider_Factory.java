/*
 * A dagger Factory that builds DefaultTransactionProvider through its injected constructor. It
 * keeps one javax.inject.Provider per constructor argument and asks each one for a value on every
 * get(), casting the untyped results to the expected classes. It does no caching of its own, so
 * any single-instance behaviour has to come from how the factory is used.
 */
package io.mpos.shared.transactionprovider;

import javax.inject.Provider;
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.platform.MainScopeProvider;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;

import dagger.internal.Factory;

public final class DefaultTransactionProvider_Factory implements Factory {
  private final Provider providerProvider;

  private final Provider delayConfigProvider;

  private final Provider profilerProvider;

  private final Provider transactionPluginProvider;

  private final Provider accessoryUpdateTrackerPluginProvider;

  private final Provider mainScopeProvider;

  public DefaultTransactionProvider_Factory(Provider providerProvider,
      Provider delayConfigProvider,
      Provider profilerProvider,
      Provider transactionPluginProvider,
      Provider accessoryUpdateTrackerPluginProvider,
      Provider mainScopeProvider) {
    this.providerProvider = providerProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.profilerProvider = profilerProvider;
    this.transactionPluginProvider = transactionPluginProvider;
    this.accessoryUpdateTrackerPluginProvider = accessoryUpdateTrackerPluginProvider;
    this.mainScopeProvider = mainScopeProvider;
  }

  @Override
  public DefaultTransactionProvider get() {
    // The casts follow the constructor's argument order. A provider yielding the wrong type fails
    // here with ClassCastException.
    return newInstance((DefaultProvider) providerProvider.get(), (DelayConfig) delayConfigProvider.get(), (Profiler) profilerProvider.get(), (TransactionPlugin) transactionPluginProvider.get(), (AccessoryUpdateTracker) accessoryUpdateTrackerPluginProvider.get(), (MainScopeProvider) mainScopeProvider.get());
  }

  /**
   * Static entry point that wraps the six providers without further checks.
   */
  public static DefaultTransactionProvider_Factory create(
      Provider providerProvider,
      Provider delayConfigProvider,
      Provider profilerProvider,
      Provider transactionPluginProvider,
      Provider accessoryUpdateTrackerPluginProvider,
      Provider mainScopeProvider) {
    return new DefaultTransactionProvider_Factory(providerProvider, delayConfigProvider, profilerProvider, transactionPluginProvider, accessoryUpdateTrackerPluginProvider, mainScopeProvider);
  }

  /**
   * Builds an instance directly from ready values, bypassing the providers.
   */
  public static DefaultTransactionProvider newInstance(DefaultProvider provider,
      DelayConfig delayConfig, Profiler profiler, TransactionPlugin transactionPlugin,
      AccessoryUpdateTracker accessoryUpdateTrackerPlugin, MainScopeProvider mainScopeProvider) {
    return new DefaultTransactionProvider(provider, delayConfig, profiler, transactionPlugin, accessoryUpdateTrackerPlugin, mainScopeProvider);
  }
}
