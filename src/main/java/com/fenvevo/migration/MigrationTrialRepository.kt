package com.fenvevo.migration

/**
 * Keeps the record of the last failed login-migration attempt.
 */
interface MigrationTrialRepository {
    fun getLastMigrationTrialInfo(): MigrationTrialInfo?
    fun persistLastMigrationTrialInfo(migrationTrialInfo: MigrationTrialInfo)
    fun clearMigrationTrialInfo()
}
