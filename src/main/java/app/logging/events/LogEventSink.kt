/*
 * Stores each consumed event in a repository and uploads it later, in batches, through an
 * uploader. A background loop sends one batch whenever the stored count exceeds a threshold, and
 * waits with backoff after a failed upload. flush() sends everything pending. Both paths hold one
 * mutex while they take, upload and delete.
 */
package app.logging.events

import app.logging.LogEvent2
import app.logging.config.LogEventConsumer
import app.logging.config.SinkConfiguration
import app.logging.storage.LogEventRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext
import kotlin.math.pow
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

public class LogEventSink(
    public val configuration: SinkConfiguration,
    private val logEventRepository: LogEventRepository,
    private val eventUploader: EventUploader = InfoListAdapter(
        configuration::httpClient,
        {
            /**
             * Supplies the credentials as a username/password pair, or null when there are none.
             */
            configuration.credentials()?.let { authentication ->
                authentication.username to authentication.password
            }
        },
        configuration::baseUrl,
    ),
) : LogEventConsumer, CoroutineScope {

    // The init loop and flush() launch in this scope, so cancelling it stops them.
    private val coroutineScope = configuration.coroutineScope()

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    // Keeps take-upload-delete atomic, so two paths never upload and delete the same head events
    // twice.
    private val mutex = Mutex()

    // Counts consecutive failed periodic sends; it is reset only on success and changed only under
    // the mutex.
    private var failureCount = 0

    override fun consume(event: LogEvent2) {
        logEventRepository.add(event)
    }

    // This block comes after the property declarations, so the mutex and scope exist before the
    // loop starts.
    init {
        // Launch a coroutine that runs forever (or until context is cancelled)
        launch {
            while (isActive) {
                delay(configuration.flushIntervalMillis)
                drainOverThreshold()
            }
        }
    }

    override fun flush() {
        try {
            // Returns immediately; the upload runs asynchronously, and only errors from launch
            // itself are swallowed.
            launch {
                uploadPendingEvents()
            }
        } catch (_: Exception) {
        }
    }

    private suspend fun uploadPendingEvents() {
        mutex.withLock {
            // The count is a snapshot, so events added during the loop wait for a later pass; for
            // example, 250 events with a batch size of 100 go out as 100, 100, 50.
            val count = logEventRepository.count()
            var offset = 0
            while (offset < count) {
                val size = (count - offset).coerceAtMost(configuration.batchSize)
                val events = logEventRepository.take(size)
                val result = eventUploader.upload(events)
                // No backoff here; unsent events stay stored.
                if (result.isFailure) {
                    // If the upload fails, stop.
                    return
                }
                logEventRepository.delete(events.size)
                offset += events.size
            }
        }
    }

    /**
     * Sends a batch of events once.
     *
     * On success the failure count is reset and the batch is deleted from the repository;
     * otherwise waits with exponential backoff (min(2^failureCount * 10s, 5min)).
     *
     * @param batchSize The maximum size of the batch to be collected and sent
     */
    private suspend fun sendBatchWithRetry(batchSize: Int): Result<Unit> {
        return try {
            val events = logEventRepository.take(batchSize)
            val result = eventUploader.upload(events)
            if (result.isSuccess) {
                failureCount = 0
                logEventRepository.delete(events.size)
            } else {
                // The post-increment uses the old count: 0 gives 10s, 1 gives 20s, and 5 gives
                // 320s, capped at 300s.
                val backoffMillis = minOf(
                    (2.0.pow(failureCount++) * initialBackoffMillis).toLong(),
                    maxBackoffMillis,
                )
                delay(backoffMillis)
            }
            // Returns success even after a failed upload; failure means only a thrown exception.
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    private suspend fun drainOverThreshold() {
        try {
            // This check runs without the lock; it repeats under the lock because flush() may
            // drain in between.
            if (logEventRepository.count() <= configuration.drainThreshold) {
                return
            }

            mutex.withLock {
                if (logEventRepository.count() <= configuration.drainThreshold) {
                    return@withLock
                }
                // Wait for the result before releasing the mutex lock
                sendBatchWithRetry(configuration.batchSize)
            }
        } catch (_: Exception) {
            // Will try again later
        }
    }

    companion object {
        private val initialBackoffMillis = 10.seconds.inWholeMilliseconds
        private val maxBackoffMillis = 5.minutes.inWholeMilliseconds
    }
}
