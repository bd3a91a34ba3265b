package io.mpos.shared.processors.payworks.services.response.dto.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes an enum as the string the subclass maps it to and reads it back, using fallbackValue
 * where no string can be written.
 */
internal abstract class EnumStringSerializer<E : Enum<E>>(enumClass: Class<E>) : KSerializer<E> {

    abstract val fallbackValue: E

    abstract fun serialize(enumValue: E?): String?

    abstract fun deserialize(enumString: String?): E

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(enumClass.name, PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: E) {
        encoder.encodeString(serialize(value) ?: serialize(fallbackValue).orEmpty())
    }

    override fun deserialize(decoder: Decoder): E = deserialize(decoder.decodeString())
}
