package app.logging

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Stores a buffer for multiple consumers to read from.
 *
 * Supports attaching new consumers via a builder block; each attached consumer reads from the
 * previously attached buffer.
 */
internal class EventBus2(private val bufferSize: Int = 1000) : CoroutineScope, EventConsumer {
    /**
     * A single thread runs every collector in turn; SupervisorJob stops one failing collector from
     * cancelling the others.
     */
    override val coroutineContext = SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private fun createBuffer() = BufferedConsumer(bufferSize)
    private val buffer = createBuffer()
    private val mutex = Mutex()
    private var current = buffer

    suspend fun attach(block: (EventConsumer) -> EventConsumer) {
        mutex.withLock {
            val newBuffer = createBuffer()
            // The returned consumer reads from current; later attachments see events only if block
            // forwards into newBuffer.
            val consumer = block(newBuffer)
            current.collectInto(this, consumer)
            current = newBuffer
            return
        }
    }

    override fun consume(event: LogEvent) {
        // Producers always write into the first buffer, the head of the chain.
        buffer.consume(event)
    }
}
