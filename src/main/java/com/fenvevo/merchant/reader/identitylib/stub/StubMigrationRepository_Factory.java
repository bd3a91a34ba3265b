/*
 * Dagger factory for StubMigrationRepository: each get() call goes through newInstance() and
 * yields a distinct repository, and create() returns a single factory stored lazily in
 * InstanceHolder.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import dagger.internal.Factory;

public final class StubMigrationRepository_Factory implements Factory<StubMigrationRepository> {
  @Override
  public StubMigrationRepository get() {
    return newInstance();
  }

  public static StubMigrationRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubMigrationRepository newInstance() {
    return new StubMigrationRepository();
  }

  public static final class InstanceHolder {
    private static final StubMigrationRepository_Factory INSTANCE = new StubMigrationRepository_Factory();

    private InstanceHolder() {}
  }
}
