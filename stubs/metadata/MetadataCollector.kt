// Stand-in (stubs/): metadata collector of the live-logging library, an outside library this build lacks.
package metadata

import app.logging.EventConsumer
import java.util.WeakHashMap

/**
 * Adds metadata to every log event passed through a consumer it creates: the initial entries, the
 * global ones and those each registered subject contributes. Subjects are held weakly.
 */
class MetadataCollector(initialMetadata: Map<String, String>) {

    private val globalMetadata = initialMetadata.toMutableMap()
    private val collectors = WeakHashMap<Any, MutableList<(MutableMap<String, String>) -> Unit>>()

    fun addGlobalMetadata(block: (MutableMap<String, String>) -> Unit) {
        synchronized(this) { block(globalMetadata) }
    }

    fun <T : Any> registerCollector(subject: T, collector: (T, MutableMap<String, String>) -> Unit) {
        synchronized(this) {
            collectors.getOrPut(subject) { mutableListOf() }.add { metadata -> collector(subject, metadata) }
        }
    }

    fun collect(): Map<String, String> = synchronized(this) {
        val metadata = globalMetadata.toMutableMap()
        collectors.values.forEach { list -> list.forEach { it(metadata) } }
        metadata
    }

    fun createConsumer(downstream: EventConsumer): EventConsumer = EventConsumer { event ->
        downstream.consume(event.copy(metadata = collect() + event.metadata))
    }
}
