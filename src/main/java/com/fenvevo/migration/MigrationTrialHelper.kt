/*
 * Throttles migration retries with one persisted record of the last failure: canTry checks a time
 * against it, recordFailedTrial replaces it with a grown or reset wait, and recordSuccessfulTrial
 * clears it so the next check passes.
 */
package com.fenvevo.migration

import javax.inject.Inject

class MigrationTrialHelper @Inject constructor(
    private val repository: MigrationTrialRepository,
) {

    /**
     * A time exactly at the end of the wait is still refused; with no stored record, trying is
     * always allowed.
     */
    fun canTry(timestamp: Long): Boolean {
        val lastTrial = repository.getLastMigrationTrialInfo()
        if (lastTrial != null) {
            val timeToTry = getEarliestTimeToTry(lastTrial)
            if (timestamp <= timeToTry) {
                return false
            }
        }
        return true
    }

    fun recordFailedTrial(
        timestamp: Long,
        migrationTrialIntensity: MigrationTrialIntensity = MigrationTrialIntensity.SOFT,
    ) {
        // Built before the persist call, since the soft wait is derived from the record that call
        // overwrites.
        val migrationTrialInfo = getNextTrialInfo(
            timestamp = timestamp,
            migrationTrialIntensity = migrationTrialIntensity,
        )
        repository.persistLastMigrationTrialInfo(migrationTrialInfo)
    }

    fun recordSuccessfulTrial() {
        repository.clearMigrationTrialInfo()
    }

    private fun getEarliestTimeToTry(trialInfo: MigrationTrialInfo): Long {
        // Both factors are Int, so the product is an Int before the Long add; for 7 days it is
        // 604,800,000 ms.
        val intervalMs = trialInfo.requiredDaysBeforeNextTrial * DAY_TO_MILLISECONDS
        return trialInfo.timestamp + intervalMs
    }

    private fun calculateRequiredDaysBeforeNextSoftTrial(): Int {
        val currentTrialInfo = repository.getLastMigrationTrialInfo()
        // The waiting time grows with each failed trial: 1, 2, 4, then 7 days
        return if (currentTrialInfo != null) {
            // A stored 4 or 7, or any other value, yields 7, so the wait stays capped there.
            when (currentTrialInfo.requiredDaysBeforeNextTrial) {
                1 -> 2
                2 -> 4
                else -> 7
            }
        } else {
            1
        }
    }

    private fun getNextTrialInfo(
        timestamp: Long,
        migrationTrialIntensity: MigrationTrialIntensity = MigrationTrialIntensity.SOFT,
    ): MigrationTrialInfo {
        val requiredDaysBeforeNextTrial = when (migrationTrialIntensity) {
            MigrationTrialIntensity.SOFT -> calculateRequiredDaysBeforeNextSoftTrial()
            // Resets the wait whatever was stored, so a later soft failure goes from 1 to 2.
            MigrationTrialIntensity.ROUGH -> 1
        }

        return MigrationTrialInfo(
            timestamp = timestamp,
            requiredDaysBeforeNextTrial = requiredDaysBeforeNextTrial,
        )
    }

    companion object {
        // One day in milliseconds. Used for setting up retry time
        private const val DAY_TO_MILLISECONDS = 24 * 60 * 60 * 1000
    }
}
