package com.fenvevo.merchant.reader;

import E2.a_2;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import v2.c_2;

public final class TipOnCardReaderHelper_Factory implements c_2<TipOnCardReaderHelper> {
  private final a_2<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final a_2<IdentityModel> identityModelProvider;

  @Override
  public TipOnCardReaderHelper get() {
    // Each call builds a new TipOnCardReaderHelper, reading ReaderPreferencesManager before
    // IdentityModel.
    return newInstance(readerPreferencesManagerProvider.get(), identityModelProvider.get());
  }

  /**
   * The providers are only stored; none is read here.
   */
  public TipOnCardReaderHelper_Factory(a_2<ReaderPreferencesManager> readerPreferencesManagerProvider,
      a_2<IdentityModel> identityModelProvider) {
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.identityModelProvider = identityModelProvider;
  }

  public static TipOnCardReaderHelper_Factory create(
      a_2<ReaderPreferencesManager> readerPreferencesManagerProvider,
      a_2<IdentityModel> identityModelProvider) {
    return new TipOnCardReaderHelper_Factory(readerPreferencesManagerProvider, identityModelProvider);
  }

  /**
   * Used by get(). Callers that already hold both dependencies can build the helper without
   * providers.
   */
  public static TipOnCardReaderHelper newInstance(ReaderPreferencesManager readerPreferencesManager,
      IdentityModel identityModel) {
    return new TipOnCardReaderHelper(readerPreferencesManager, identityModel);
  }
}
