/*
 * Supplies TipOnCardReaderHelper through Dagger's Factory, taking its inputs as
 * javax.inject.Provider, unlike the other input-taking factories, which use a_2. Each get() pulls
 * a ReaderPreferencesManager and an IdentityModel from the stored providers and builds a new
 * helper through newInstance().
 */
package com.fenvevo.merchant.reader;

import javax.inject.Provider;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import dagger.internal.Factory;

public final class TipOnCardReaderHelper_Factory implements Factory<TipOnCardReaderHelper> {
  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<IdentityModel> identityModelProvider;

  @Override
  public TipOnCardReaderHelper get() {
    // The preferences manager is fetched before the identity model, matching the constructor's
    // parameter order, and each call produces a new helper.
    return newInstance(readerPreferencesManagerProvider.get(), identityModelProvider.get());
  }

  public TipOnCardReaderHelper_Factory(Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<IdentityModel> identityModelProvider) {
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.identityModelProvider = identityModelProvider;
  }

  public static TipOnCardReaderHelper_Factory create(
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<IdentityModel> identityModelProvider) {
    return new TipOnCardReaderHelper_Factory(readerPreferencesManagerProvider, identityModelProvider);
  }

  public static TipOnCardReaderHelper newInstance(ReaderPreferencesManager readerPreferencesManager,
      IdentityModel identityModel) {
    return new TipOnCardReaderHelper(readerPreferencesManager, identityModel);
  }
}
