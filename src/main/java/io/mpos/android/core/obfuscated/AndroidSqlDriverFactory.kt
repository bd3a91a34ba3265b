package io.mpos.android.core.obfuscated

import android.content.Context

import io.mpos.logger.logInfo
import io.mpos.platform.SqlDriverFactory

import java.io.IOException

class AndroidSqlDriverFactory(private val context: Context, private val deleteExisting: Boolean) : SqlDriverFactory {

    override fun createSqliteDriver(schema: A1.c_2.b_2, dbFileName: String): A1.c_2 {
        // With deleteExisting set, the file is removed before every driver creation, so any
        // earlier data stored under that file name is lost.
        if (deleteExisting) {
            deleteDatabase(dbFileName)
        }
        return z1.d_2(schema, context, dbFileName)

    }

    fun deleteDatabase(databaseName: String) {
        try {
            context.getDatabasePath(databaseName).delete()
            logInfo("AndroidSQL", "Removing database: $databaseName")
        } catch (e: IOException) {
            logInfo("AndroidSQL", "Failed to remove database: $databaseName, error message: ${e.message}")
        }

    }
}
