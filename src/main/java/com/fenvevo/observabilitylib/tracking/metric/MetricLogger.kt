package com.fenvevo.observabilitylib.tracking.metric

/**
 * Sends metrics to the observability backend.
 */
interface MetricLogger {
    fun logMetricSupport(metric: LogMetric)
}
