/*
 * Factory for ReaderMfaPreferenceStorage: it keeps one source of PreferenceStorageBuilder, and
 * each get() reads that source, casts the value and constructs a new storage through
 * newInstance().
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin;

import E2.a_2;

import com.fenvevo.base.common.storage.PreferenceStorageBuilder;

import v2.c_2;

public final class ReaderMfaPreferenceStorage_Factory implements c_2 {
  private final a_2 preferenceStorageBuilderProvider;

  public ReaderMfaPreferenceStorage_Factory(
      a_2 preferenceStorageBuilderProvider) {
    this.preferenceStorageBuilderProvider = preferenceStorageBuilderProvider;
  }

  @Override
  public ReaderMfaPreferenceStorage get() {
    // A value that is not a PreferenceStorageBuilder fails here with ClassCastException.
    return newInstance((PreferenceStorageBuilder) preferenceStorageBuilderProvider.get());
  }

  public static ReaderMfaPreferenceStorage_Factory create(
      a_2 preferenceStorageBuilderProvider) {
    // Equivalent to the constructor; each call gives a separate factory.
    return new ReaderMfaPreferenceStorage_Factory(preferenceStorageBuilderProvider);
  }

  public static ReaderMfaPreferenceStorage newInstance(
      PreferenceStorageBuilder preferenceStorageBuilder) {
    return new ReaderMfaPreferenceStorage(preferenceStorageBuilder);
  }
}
