package io.mpos.core.common.obfuscated

/**
 * Writes the payload as JSON into the sink when the body is written, not when it is built.
 */
internal class JsonRequestBody<T : Any>(
    private val contentType: A4.w_2,
    private val payload: T,
    private val objectMapper: v4.a_2
) : A4.B_2() {

    override fun contentType(): A4.w_2 = contentType

    override fun writeTo(sink: O4.f_2) {
        // Uses the runtime class of the payload, not the declared T.
        val rawType = q4.l_2.b(payload.javaClass)
        v4.y_2.b(objectMapper, rawType, payload, sink.E0())
    }
}
