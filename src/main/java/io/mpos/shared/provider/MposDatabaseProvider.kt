package io.mpos.shared.provider

import io.mpos.persistence.MposDatabase
import io.mpos.platform.SqlDriverFactory

import javax.inject.Inject

/**
 * Lazily creates the [MposDatabase] and gives synchronized access to it.
 */
class MposDatabaseProvider @Inject constructor(private val driverFactory: SqlDriverFactory) {

    /**
     * The driver and schema for the "mpos.db" file are set up only on first access.
     */
    private val _database: MposDatabase by lazy {
        MposDatabase(driverFactory.createSqliteDriver(MposDatabase.schema, "mpos.db"))
    }

    /**
     * Reads lock on this instance, so concurrent first callers see one database object.
     */
    val database: MposDatabase
        get() = synchronized(this) { _database }
}
