/*
 * Keeps the last card reader's type and main software version in the injected SharedPreferences,
 * one string key each; writes go through apply, so they return before reaching disk.
 */
package com.fenvevo.merchant.reader.managers

import android.content.SharedPreferences
import com.fenvevo.merchant.reader.models.Reader
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What is remembered about the card reader last set up.
 */
@Singleton
class ReaderPreferencesManager @Inject constructor(
    private val preferences: SharedPreferences,
) {

    /**
     * Stored as the enum constant's name; when nothing is stored, or the stored name matches no
     * Reader.Type, the getter returns null.
     */
    var savedReaderType: Reader.Type?
        get() = preferences.getString(KEY_READER_TYPE, null)
            ?.let { name -> Reader.Type.values().firstOrNull { it.name == name } }
        set(value) = preferences.edit().putString(KEY_READER_TYPE, value?.name).apply()

    var savedReaderMainSoftwareVersion: String?
        get() = preferences.getString(KEY_READER_MAIN_SOFTWARE_VERSION, null)
        set(value) = preferences.edit().putString(KEY_READER_MAIN_SOFTWARE_VERSION, value).apply()

    companion object {
        private const val KEY_READER_TYPE = "saved_reader_type"
        private const val KEY_READER_MAIN_SOFTWARE_VERSION = "saved_reader_main_software_version"
    }
}
