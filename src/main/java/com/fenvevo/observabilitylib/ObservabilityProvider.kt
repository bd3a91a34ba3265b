package com.fenvevo.observabilitylib

import com.fenvevo.observabilitylib.tracking.event.EventLogger
import com.fenvevo.observabilitylib.tracking.exception.ExceptionLogger
import com.fenvevo.observabilitylib.tracking.metric.MetricLogger

/**
 * The loggers of one observability scope (for example identity or reader).
 */
interface ObservabilityProvider {
    val eventLogger: EventLogger
    val metricLogger: MetricLogger
    val exceptionLogger: ExceptionLogger
}
