package com.fenvevo.migration

/**
 * How a failed migration attempt counts: SOFT backs off further with each failure, ROUGH waits one
 * day.
 */
enum class MigrationTrialIntensity {
    SOFT,
    ROUGH,
}
