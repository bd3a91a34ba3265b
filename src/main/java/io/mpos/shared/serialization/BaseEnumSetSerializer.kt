package io.mpos.shared.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.EnumSet

/**
 * The base implementation of for [EnumSet] serializer.
 *
 * @param enumSerializer The enum serializer
 * @param enumClass The enum class
 */
internal open class BaseEnumSetSerializer<EnumType : Enum<EnumType>>(enumSerializer: KSerializer<EnumType>, private val enumClass: Class<EnumType>) : KSerializer<EnumSet<EnumType>> {

    /**
     * The serializer delegate
     */
    private val delegateSerializer: KSerializer<Set<EnumType>> = SetSerializer(enumSerializer)

    /**
     * The descriptor is the set's own, so formats see this as a plain list of enum values.
     */
    override val descriptor: SerialDescriptor
        @OptIn(ExperimentalSerializationApi::class)
        get() = delegateSerializer.descriptor

    /**
     * An EnumSet is already a Set, so it is written as-is, in enum declaration order.
     */
    override fun serialize(encoder: Encoder, value: EnumSet<EnumType>) = delegateSerializer.serialize(encoder, value)

    /**
     * The enum class is given, so an empty decoded set becomes an empty EnumSet.
     */
    override fun deserialize(decoder: Decoder): EnumSet<EnumType> {

        // Deserialize with the set delegate.
        val set = delegateSerializer.deserialize(decoder)

        // Convert to enum set
        return EnumSet.noneOf(enumClass).apply { addAll(set) }
    }

}
