/*
 * Serializable list of stored feature toggle names, where a missing field decodes to an empty
 * list.
 */
package io.mpos.core.common.obfuscated

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("io.mpos.featuretoggles.internal.gateway.storage.StorageRecords")
@Serializable
data class StorageRecords(
    val featureToggles: List<String> = listOf()
)
