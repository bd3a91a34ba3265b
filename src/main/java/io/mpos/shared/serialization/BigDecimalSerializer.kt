/*
 * Converts a BigDecimal to and from a string primitive, and goes through JSON elements when a JSON
 * codec is in use so that both numeric and quoted input can be decoded.
 */
package io.mpos.shared.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import java.math.BigDecimal
import java.math.RoundingMode

internal class BigDecimalSerializer : KSerializer<BigDecimal> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): BigDecimal {
        // For JSON, the primitive's content yields the same text for 12.5 and "12.5"; other
        // decoders must supply a string, and the BigDecimal constructor throws on non-numeric
        // text.
        val rawValue = if (decoder is JsonDecoder) decoder.decodeJsonElement().jsonPrimitive.content
        else decoder.decodeString()
        return BigDecimal(rawValue)
    }

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        // Output always has exactly two decimals: 1.005 becomes "1.01" and 7 becomes "7.00".
        val valueToSerialize = value.setScale(2, RoundingMode.HALF_UP).toString()
        if (encoder is JsonEncoder) encoder.encodeJsonElement(JsonPrimitive(valueToSerialize))
        else encoder.encodeString(valueToSerialize)
    }

}
