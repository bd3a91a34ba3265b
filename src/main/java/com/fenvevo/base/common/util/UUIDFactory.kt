package com.fenvevo.base.common.util

import java.util.UUID

/**
 * Source of new UUIDs.
 */
interface UUIDFactory {
    fun randomUUID(): UUID
}
