package app.logging

/**
 * Puts the decoration in front of this consumer: events pass through what decorator builds first.
 */
fun EventConsumer.butBeforeThat(decorator: EventConsumer.() -> EventConsumer): EventConsumer = decorator(this)

fun EventConsumer.decorate(doDecorate: (EventConsumer) -> EventConsumer): EventConsumer = doDecorate(this)

fun EventConsumer.filter(predicate: (LogEvent) -> Boolean): EventConsumer = EventConsumer {
        if (predicate(it))
            this.consume(it)
    }
/**
 * Failures in either consumer are swallowed so neither blocks the other; the argument consumer
 * runs first.
 */
fun EventConsumer.tee(eventConsumer: EventConsumer): EventConsumer = EventConsumer {
    try {
        eventConsumer.consume(it)
    } catch (e: Exception) {
    }

    try {
        this.consume(it)
    } catch (e: Exception) {
    }
}
