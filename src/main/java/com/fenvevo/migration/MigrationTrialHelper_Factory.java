/*
 * Builds a new MigrationTrialHelper on each get(), taking the MigrationTrialRepository from the
 * held provider at that moment; newInstance() lets a caller pass the repository directly.
 */
package com.fenvevo.migration;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class MigrationTrialHelper_Factory implements Factory<MigrationTrialHelper> {
    private final Provider repositoryProvider;

    public MigrationTrialHelper_Factory(Provider repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static MigrationTrialHelper_Factory create(Provider repositoryProvider) {
        return new MigrationTrialHelper_Factory(repositoryProvider);
    }

    public static MigrationTrialHelper newInstance(MigrationTrialRepository migrationTrialRepository) {
        return new MigrationTrialHelper(migrationTrialRepository);
    }

    @Override
    public MigrationTrialHelper get() {
        // The provider result is cast to MigrationTrialRepository, so it must supply that type.
        return newInstance((MigrationTrialRepository) repositoryProvider.get());
    }
}
