package io.mpos.shared.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A serializer/deserializer feature that allows 'interchangeable representation' of a 32-bit
 * integer number value in a String data type.
 *
 * It is intended to use only to fields that is declared as String in the model,
 * but the actual response from the backend may contain a number and vice versa.
 */
internal class IntegerStringSerializer : KSerializer<String> {

    /**
     * Declared INT, so a decoder is first asked for a number.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("IntegerString", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): String {
        // 42 arrives as "42"; a value the decoder rejects as an int is read again as a string.
        return try {
            decoder.decodeInt().toString()
        } catch (error: SerializationException) {
            // It is obviously not a number (due to syntax error or such), continue with stringified representation
            decoder.decodeString()
        }
    }

    override fun serialize(encoder: Encoder, value: String) {
        // "42" goes out as the number 42. "A1" or "3000000000", which exceeds the 32-bit range,
        // fail toInt and go out as strings.
        try {
            encoder.encodeInt(value.toInt())
        } catch (error: NumberFormatException) {
            // The value is not a number. Encode it as a string.
            encoder.encodeString(value)
        }
    }

}
