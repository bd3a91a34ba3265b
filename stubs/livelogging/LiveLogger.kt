// Stand-in (stubs/): the live logger of the live-logging library, an outside library this build lacks.
package livelogging

import app.logging.EventConsumer
import app.logging.LogEvent

/**
 * Keeps consumed events in memory and uploads them in batches on [flush], through the configured
 * client to the configured base URL. Without a client or URL the events stay buffered.
 */
class LiveLogger(private val config: LiveLoggerConfig) : EventConsumer {

    private val pending = ArrayDeque<LogEvent>()

    override fun consume(event: LogEvent) {
        synchronized(pending) { pending.addLast(event) }
    }

    suspend fun flush() {
        val client = config.httpClient() ?: return
        val url = config.apiBaseUrl() ?: return
        val headers = listOfNotNull(config.additionalHeaders())
        while (true) {
            val batch = synchronized(pending) { pending.take(config.batchSize().coerceAtLeast(1)) }
            if (batch.isEmpty()) return
            val body = batch.joinToString("\n") { "${it.timestamp} ${it.logLevel} ${it.source}: ${it.message} ${it.metadata}" }
            // A failed upload keeps the batch for the next flush.
            if (!client.post(url, headers, body)) return
            synchronized(pending) { repeat(batch.size) { pending.removeFirstOrNull() } }
        }
    }
}
