/*
 * Reads a boolean stored as the text "true" or "false" and writes it back in the same text form.
 */
package io.mpos.shared.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A delegate for deserialization of strings returned as "true" or "false" to a boolean.
 */
internal class BooleanStringSerializer : KSerializer<Boolean> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("BooleanString", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Boolean {
        // Kotlin's toBoolean ignores case and returns false for any other text, such as "yes" or
        // "1", instead of failing.
        return decoder.decodeString().toBoolean()
    }

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeString(value.toString())
    }

}
