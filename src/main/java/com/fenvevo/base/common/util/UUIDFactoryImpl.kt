/*
 * Supplies random version 4 UUIDs from the JDK through injection.
 */
package com.fenvevo.base.common.util

import java.util.UUID
import javax.inject.Inject

class UUIDFactoryImpl @Inject constructor() : UUIDFactory {
    override fun randomUUID(): UUID = UUID.randomUUID()
}
