package app.logging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/**
 * Collect from a buffer in the context of a scope, forwarding each event to a consumer.
 */
internal fun BufferedConsumer.collectInto(
    scope: CoroutineScope,
    consumer: EventConsumer
) {
    scope.launch {
        // Runs until the channel closes or the scope is cancelled; an exception from the consumer
        // ends collection.
        flow.consumeEach {
            consumer.consume(it)
        }
    }
}
