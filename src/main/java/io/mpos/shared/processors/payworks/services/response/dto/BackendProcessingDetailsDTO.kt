/*
 * Mutable record of five optional fields, null by default, serializable with
 * kotlinx.serialization; DateSerializer converts sessionCreated between its serialized form and a
 * java.util.Date, while timestamp stays a plain string.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input lacking a field still decodes and leaves it null; JvmName
 * keeps Java setter names such as setSessionCreated fixed.
 */
@Serializable
data class BackendProcessingDetailsDTO(@set:JvmName("setTimestamp") var timestamp: String? = null,
                                  @Serializable(with = DateSerializer::class)
                                  @set:JvmName("setSessionCreated") var sessionCreated: Date? = null,
                                  @set:JvmName("setSessionIdentifier") var sessionIdentifier: String? = null,
                                  @set:JvmName("setStatus") var status: String? = null,
                                  @set:JvmName("setIdentifier") var identifier: String? = null) {

}
