/*
 * Gives callers the schema and a new database over a chosen driver, through MposDatabase's class
 * reference, without naming the internal implementation.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.MposDatabase
import kotlin.reflect.KClass

val KClass<MposDatabase>.schema: SqlDriver.Schema
  get() = MposDatabaseImpl.Schema

fun KClass<MposDatabase>.newInstance(driver: SqlDriver): MposDatabase = MposDatabaseImpl(driver)
