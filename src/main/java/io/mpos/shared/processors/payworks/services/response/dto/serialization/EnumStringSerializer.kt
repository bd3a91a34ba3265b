package io.mpos.shared.processors.payworks.services.response.dto.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes an enum as a string and reads it back. By default the string is the entry name; a string
 * that names no entry, or null, reads as [fallbackValue].
 */
internal abstract class EnumStringSerializer<T : Enum<T>>(private val enumClass: Class<T>) : KSerializer<T> {

    abstract val fallbackValue: T

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(enumClass.name, PrimitiveKind.STRING)

    open fun serialize(enumValue: T?): String? = enumValue?.name

    open fun deserialize(enumString: String?): T =
        enumClass.enumConstants.firstOrNull { it.name == enumString } ?: fallbackValue

    override fun serialize(encoder: Encoder, value: T) {
        encoder.encodeString(serialize(value) ?: value.name)
    }

    override fun deserialize(decoder: Decoder): T = deserialize(decoder.decodeString())
}
