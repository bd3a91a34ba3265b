package io.mpos.shared.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A serializer/deserializer delegate that will avoid serializing 0-length strings.
 *
 * This delegate is not to be applied for deserialization.
 */
internal class NonEmptyStringSerializer : KSerializer<String> {
    /**
     * Declared STRING; an empty value is written as null.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("NonEmptyString", PrimitiveKind.STRING)

    @OptIn(ExperimentalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: String) {
        // An empty value is written as null rather than as an empty string.
        if (value.isNotEmpty()) encoder.encodeString(value) else encoder.encodeNull()
    }

    /**
     * Attempting to deserialize an empty string may result in an [Exception], since such a property would probably be
     * marked as non-nullable. Use this delegate only with properties that are either marked as a nullable and can
     * possibly miss in the response or just declare ignored for future declared properties.
     */
    override fun deserialize(decoder: Decoder): String {
        // Reads the string unchanged; an empty string in the input comes back empty.
        return decoder.decodeString()
    }
}
