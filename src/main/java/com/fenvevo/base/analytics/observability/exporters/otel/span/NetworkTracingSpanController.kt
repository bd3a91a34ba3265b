package com.fenvevo.base.analytics.observability.exporters.otel.span

import com.fenvevo.observabilitylib.tracking.trace.Span

/**
 * Keeps the span that network calls made now belong to.
 */
interface NetworkTracingSpanController {
    fun activate(span: Span)
    fun activeSpan(): Span?
    fun deactivate(span: Span)
}
