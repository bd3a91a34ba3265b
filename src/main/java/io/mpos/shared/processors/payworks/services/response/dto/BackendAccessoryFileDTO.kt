/*
 * Serializable holder for one accessory file's version, MD5 and SHA-256 strings, signature and
 * data.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.util.MultiBuffer
import io.mpos.shared.util.MultiBufferDeserializer
import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so missing JSON keys still decode; data goes
 * through MultiBufferDeserializer.
 */
@Serializable
data class BackendAccessoryFileDTO (
        var version : String? = null,
        var md5 : String? = null,
        var sha256 : String? = null,
        @Serializable(with = MultiBufferDeserializer::class)
        var data: MultiBuffer? = null,
        var signature : String? = null
)
