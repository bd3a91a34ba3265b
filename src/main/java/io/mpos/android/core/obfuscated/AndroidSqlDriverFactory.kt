/*
 * Creates SQLDelight Android drivers for named database files. It can delete the existing file
 * first so the schema is created from scratch.
 */
package io.mpos.android.core.obfuscated

import android.content.Context

import io.mpos.logger.logInfo
import io.mpos.platform.SqlDriverFactory

import java.io.IOException

class AndroidSqlDriverFactory(private val context: Context, private val deleteExisting: Boolean) : SqlDriverFactory {

    override fun createSqliteDriver(schema: com.squareup.sqldelight.db.SqlDriver.Schema, dbFileName: String): com.squareup.sqldelight.db.SqlDriver {
        // When deleteExisting is set, every call removes the file before opening it, so stored
        // data does not survive driver creation.
        if (deleteExisting) {
            deleteDatabase(dbFileName)
        }
        return com.squareup.sqldelight.android.AndroidSqliteDriver(schema, context, dbFileName)

    }

    fun deleteDatabase(databaseName: String) {
        try {
            // getDatabasePath resolves the name inside the app's database directory.
            context.getDatabasePath(databaseName).delete()
            logInfo("AndroidSQL", "Removing database: $databaseName")
        } catch (e: IOException) {
            logInfo("AndroidSQL", "Failed to remove database: $databaseName, error message: ${e.message}")
        }

    }
}
