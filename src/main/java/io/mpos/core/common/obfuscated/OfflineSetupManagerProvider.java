/*
 * Dagger factory for OfflineSetupManager that reads each dependency from a raw Provider and passes
 * it to the manager's injectable constructor.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import java.util.Locale;

/**
 * A Factory that builds a new OfflineSetupManager on every get. All five dependencies are read
 * from their providers at that moment.
 */
public final class OfflineSetupManagerProvider implements Factory {
  /**
   * Raw Provider fields: create casts each value, so a binding of the wrong type fails with
   * ClassCastException when a manager is built.
   */
  private final Provider configurationProvider;

  private final Provider storageProvider;

  private final Provider localeProvider;

  private final Provider processorProvider;

  private final Provider whitelistProvider;

  /**
   * Constructs the manager from ready values; from the LegacyOfflineStorageManager argument the
   * manager keeps only its configuration storage.
   */
  public static OfflineSetupManager newInstance(Configuration configuration,
      LegacyOfflineStorageManager storage, Locale locale, OnlineTransactionProcessor processor,
      AbstractWhitelistProvider whitelistLoader) {
    return new OfflineSetupManager(configuration, storage, locale, processor, whitelistLoader);
  }

  /**
   * Static form of the constructor with the same provider order.
   */
  public static OfflineSetupManagerProvider of(Provider configurationProvider,
      Provider storageProvider, Provider localeProvider,
      Provider processorProvider, Provider whitelistProvider) {
    return new OfflineSetupManagerProvider(configurationProvider, storageProvider, localeProvider, processorProvider, whitelistProvider);
  }

  public OfflineSetupManager create() {
    // The configuration goes in as a plain Configuration here; the manager's own constructor then
    // casts it to OfflineConfiguration.
    return newInstance((Configuration) configurationProvider.get(),
        (LegacyOfflineStorageManager) storageProvider.get(), (Locale) localeProvider.get(),
        (OnlineTransactionProcessor) processorProvider.get(),
        (AbstractWhitelistProvider) whitelistProvider.get());
  }

  public OfflineSetupManagerProvider(Provider configurationProvider,
      Provider storageProvider, Provider localeProvider,
      Provider processorProvider, Provider whitelistProvider) {
    this.configurationProvider = configurationProvider;
    this.storageProvider = storageProvider;
    this.localeProvider = localeProvider;
    this.processorProvider = processorProvider;
    this.whitelistProvider = whitelistProvider;
  }

  @Override
  public Object get() {
    // Delegates to create, so Factory users and direct callers get instances built the same way.
    return create();
  }
}
