/*
 * Decodes a Base64 string into a MultiBuffer, and only that direction is implemented. The decoded
 * bytes go through split to make fixed-size chunks, 32 KiB by default, and then through
 * List.toMultiBuffer. That step checks that every chunk is the same size and passes on the
 * original byte count.
 */
package io.mpos.shared.util

import io.mpos.shared.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class MultiBufferDeserializer : KSerializer<MultiBuffer> {
    private val singleBufferSize: Int = DEFAULT_SINGLE_BUFFER_SIZE
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("MultiBuffer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): MultiBuffer = decoder.decodeString().let { base64 ->
        Base64.decode(base64).toMultiBuffer(singleBufferSize)
    }

    override fun serialize(encoder: Encoder, value: MultiBuffer) = TODO("Not yet implemented")
}

fun List<ByteArray>.toMultiBuffer(size: Int): MultiBuffer {
    // An empty list maps to the shared empty instance, whatever size is passed.
    if (isEmpty()) return MultiBuffer.EMPTY

    val bufferSize = this.first().size
    this.forEach { buffer ->
        require(buffer.size == bufferSize) { "All buffers must be the same size" }
    }

    return MultiBuffer(this, size)
}

fun ByteArray.toMultiBuffer(singleBufferSize: Int = DEFAULT_SINGLE_BUFFER_SIZE): MultiBuffer {
    // Here size is the receiver's length, so MultiBuffer.size leaves out the zero padding in the
    // last chunk.
    return this.split(singleBufferSize).toMultiBuffer(size)
}

/**
 * splits a [ByteArray] into an array of [ByteArray]s with max size of [singleBufferSize]
 */
fun ByteArray.split(singleBufferSize: Int = DEFAULT_SINGLE_BUFFER_SIZE): List<ByteArray> {
    // This is ceiling division: 70000 bytes at 32768 per chunk gives 2 full chunks plus 1 for the
    // remaining 4464 bytes, so 3.
    val numberOfBuffers = (
        if (size % singleBufferSize == 0) {
            size / singleBufferSize
        } else {
            size / singleBufferSize + 1
        }
        )

    // Each chunk is allocated at full size, and the tail of the last one stays zero.
    val result = List(numberOfBuffers) { ByteArray(singleBufferSize) }

    var sourceOffset = 0
    result.indices.forEach { index ->
        System.arraycopy(
            this,
            sourceOffset,
            result[index],
            0,
            kotlin.math.min(singleBufferSize, remainingBytesInSourceArray(sourceOffset))
        )

        sourceOffset += singleBufferSize
    }

    return result
}

private const val DEFAULT_SINGLE_BUFFER_SIZE = 32 * 1024

private fun ByteArray.remainingBytesInSourceArray(sourceOffset: Int) =
    size - (
        sourceOffset // bytes in already written buffers
        )
