/*
 * Formats and parses Date values as text through a single FlexibleUtcDateFormat held by the
 * serializer, so every call on one instance shares that formatter and its UTC zone setting.
 */
package io.mpos.shared.serialization

import io.mpos.core.common.obfuscated.FlexibleUtcDateFormat
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Date
import java.util.TimeZone

/**
 * Serializer of a [Date] to an UTC string.
 */
internal class DateSerializer : KSerializer<Date> {

    override val descriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)
    private val timeFormat = FlexibleUtcDateFormat()

    init {
        // Pinning UTC keeps the text independent of the device's default time zone.
        timeFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun serialize(encoder: Encoder, value: Date) {
        return encoder.encodeString(timeFormat.format(value))
    }

    override fun deserialize(decoder: Decoder): Date {
        return timeFormat.parse(decoder.decodeString())
    }

}
