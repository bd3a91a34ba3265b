/*
 * Time of the last failed migration attempt and the days to wait, serializable to JSON and
 * Parcelable.
 */
package com.fenvevo.migration

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class MigrationTrialInfo(
    val timestamp: Long,
    val requiredDaysBeforeNextTrial: Int,
) : Parcelable
