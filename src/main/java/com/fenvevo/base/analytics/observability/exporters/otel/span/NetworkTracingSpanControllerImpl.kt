/*
 * Holds the active spans in one shared list used like a stack: activate appends, deactivate
 * removes the first equal entry, and activeSpan returns the most recently added one, or null when
 * none is active.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.span

import com.fenvevo.observabilitylib.tracking.trace.Span
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class NetworkTracingSpanControllerImpl @Inject constructor() : NetworkTracingSpanController {

    private val activeSpans: MutableList<Span> = mutableListOf()

    override fun activate(span: Span) {
        activeSpans.add(span)
    }

    override fun activeSpan() = activeSpans.lastOrNull()

    override fun deactivate(span: Span) {
        activeSpans.remove(span)
    }
}
