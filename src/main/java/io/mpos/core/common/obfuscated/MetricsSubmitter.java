package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

/**
 * Keeps the profiler's measurements of an offline transaction in the metrics storage, one trace
 * point per entry, until MetricsBatchSubmitter can send them. With nothing measured, nothing is
 * stored and the callback still gets a success.
 */
public class MetricsSubmitter {
    private final Profiler profiler;
    private final MetricsStorage metricsStorage;
    private final OperationCallback<Void> callback;

    public MetricsSubmitter(Profiler profiler,
                            MetricsStorage metricsStorage,
                            OperationCallback<Void> callback) {
        this.profiler = profiler;
        this.metricsStorage = metricsStorage;
        this.callback = callback;
    }

    public void execute() {
        BackendMetricsDTO metrics = new BackendMetricsDTO();
        // Each entry reads "[CATEGORY] text": the category becomes c, the text i.
        for (String entry : profiler.getEntries()) {
            int end = entry.indexOf("] ");
            metrics.addTracepoint(new BackendMetricsDTO.TracePoint(entry.substring(1, end), null, null, null, entry.substring(end + 2)));
        }
        if (metrics.getTracepoints().isEmpty()) {
            callback.onSuccess(null);
            return;
        }
        metricsStorage.insertMetrics(metrics, callback);
    }
}
