/*
 * An OkHttp request body that streams its payload as JSON straight into the sink, using the
 * serializer looked up from the payload's runtime class.
 */
package io.mpos.core.common.obfuscated

import kotlinx.serialization.json.encodeToStream
import kotlinx.serialization.serializer

internal class JsonRequestBody<T : Any>(
    private val contentType: okhttp3.MediaType,
    private val payload: T,
    private val objectMapper: kotlinx.serialization.json.Json
) : okhttp3.RequestBody() {

    override fun contentType(): okhttp3.MediaType = contentType

    override fun writeTo(sink: okio.BufferedSink) {
        val rawType = serializer(payload.javaClass)
        objectMapper.encodeToStream(rawType, payload, sink.outputStream())
    }
}
