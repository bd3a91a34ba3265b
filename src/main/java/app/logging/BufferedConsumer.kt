package app.logging

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * A buffer that can be written to and read from asynchronously.
 */
internal class BufferedConsumer(capacity: Int) : EventConsumer {
    /**
     * When full, the oldest queued event is dropped, so trySend never suspends the producer.
     */
    private val channel = Channel<LogEvent>(capacity, BufferOverflow.DROP_OLDEST)
    val flow: ReceiveChannel<LogEvent> = channel

    override fun consume(event: LogEvent) {
        channel.trySend(event)
    }
}
