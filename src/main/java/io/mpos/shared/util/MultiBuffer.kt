package io.mpos.shared.util

import java.security.MessageDigest

/**
 * This class represents a byte array that is split into buffers of equal size.
 *
 * @property buffers Set of shorter byte arrays. must be all of the same size
 * @property size total size of the array.
 */
class MultiBuffer(private val buffers: List<ByteArray>, val size: Int) {

    /** size of a single buffer in [buffers] */
    private val bufferSize: Int

    /**
     * Only equal buffer lengths are checked; size is never compared with their total, so the last
     * buffer may hold padding beyond size.
     */
    init {
        if (buffers.isNotEmpty()) {
            bufferSize = buffers.first().size
            buffers.forEach { buffer ->
                require(buffer.size == bufferSize) { "All of the buffers should have the same size" }
            }
        } else {
            require(size == 0) { "buffers are empty, the size must be zero" }
            bufferSize = 0
        }
    }

    companion object {
        val EMPTY = MultiBuffer(listOf(), 0)

        @JvmStatic
        fun wrap(bytes: ByteArray) = MultiBuffer(listOf(bytes), bytes.size)
    }

    /**
     * creates a new [ByteArray] with the content of [buffers] array in range [[offset], [to])
     */
    fun copyOfRange(offset: Int = 0, to: Int = this.size): ByteArray {
        require(to <= size)

        // Returning here keeps the divisions below from dividing by a zero bufferSize.
        if (size == 0) {
            return byteArrayOf()
        }

        val result = ByteArray(to - offset)
        // Example: with bufferSize 32768, offset 70000 starts in buffer 2 at position 4464.
        var bufferIndex = offset / bufferSize
        var startOffset = offset % bufferSize
        var sizeWritten = 0

        while (true) {
            val buffer = buffers[bufferIndex]

            val remainingBytes = result.size - sizeWritten
            val remainingBytesInBuffer = bufferSize - startOffset

            val bytesToWrite = remainingBytes.coerceAtMost(remainingBytesInBuffer)

            buffer.copyInto(
                result,
                sizeWritten,
                startOffset,
                startOffset + bytesToWrite
            )

            sizeWritten += bytesToWrite

            if (sizeWritten >= result.size) {
                break
            }

            // Every buffer after the first is read from its start.
            startOffset = 0
            bufferIndex++
        }

        return result
    }

    /**
     * run the [digest.update] method on each buffer
     * @return digest result of the whole data set
     */
    fun digest(digest: MessageDigest): ByteArray {
        buffers.forEachIndexed { index, buffer ->
            digest.update(
                buffer,
                0,
                if (index < buffers.size - 1) {
                    buffer.size
                } else {
                    // Only bytes within size are hashed, so padding does not change the digest;
                    // e.g. size 70000 over three 32768-byte buffers hashes 4464 bytes of the last.
                    size - ((buffers.size - 1) * bufferSize)
                }
            )
        }
        return digest.digest()
    }

    fun toByteArray(): ByteArray {
        return copyOfRange()
    }
}
