package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.migration.MigrationTrialInfo
import com.fenvevo.migration.MigrationTrialRepository
import javax.inject.Inject

/**
 * The SDK's migration record: kept in memory only, so it starts empty with each process.
 */
class StubMigrationRepository @Inject constructor() : MigrationTrialRepository {

    @Volatile
    private var lastMigrationTrialInfo: MigrationTrialInfo? = null

    override fun getLastMigrationTrialInfo(): MigrationTrialInfo? = lastMigrationTrialInfo

    override fun persistLastMigrationTrialInfo(migrationTrialInfo: MigrationTrialInfo) {
        lastMigrationTrialInfo = migrationTrialInfo
    }

    override fun clearMigrationTrialInfo() {
        lastMigrationTrialInfo = null
    }
}
