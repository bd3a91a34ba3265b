package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;

/**
 * Told once when a run of metrics uploads ends; the error is null when nothing was left to send.
 */
public interface SubmitMetricsBatchListener {

    void onSubmitMetricsBatchCompleted(MposError error);
}
