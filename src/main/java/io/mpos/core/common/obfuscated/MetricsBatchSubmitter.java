/*
 * Sends stored metrics to the backend batch by batch. start runs a background task that queries
 * MetricsStorage with the fixed range 0, 10 and submits the result through the
 * OnlineTransactionProcessor. On success it deletes that same range and queries again. The loop
 * ends when a query fails with TRANSACTION_REFERENCE_NOT_FOUND, which the listener sees as
 * completion with a null error. Every other failure goes through handleError, which reports the
 * error to the listener and first deletes the current range unless the error is retryable.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.provider.listener.SubmitMetricsBatchListener;

import java.util.List;

public class MetricsBatchSubmitter {
    private final OnlineTransactionProcessor processor;
    private final MetricsStorage metricsStore;
    private final SubmitMetricsBatchListener listener;

    /**
     * Holds the batch from the latest query so the submit step, started from the query callback,
     * sends exactly what was fetched; each new query replaces it.
     */
    private List<BackendMetricsDTO> metrics;

    public MetricsBatchSubmitter(
            OnlineTransactionProcessor processor,
            MetricsStorage metricsStore,
            SubmitMetricsBatchListener listener) {

        this.processor = processor;
        this.metricsStore = metricsStore;
        this.listener = listener;
    }

    public void start() {
        // Only the first query starts on this background task; later queries are started from
        // inside the delete callback.
        Task.callInBackground(this::runFetch)
                .continueWith(this::handleTaskResult);
    }


    private Void runFetch() {
        fetchMetricsBatch();
        return null;
    }

    /**
     * Turns a cancelled or faulted background task into a DefaultMposError and handles it like any
     * other failure, so the listener still gets a completion call.
     */
    private Void handleTaskResult(Task task) {
        if (task.isCancelled() || task.isFaulted()) {
            handleError(new DefaultMposError(task.getError()));
        }
        return null;
    }

    private void fetchMetricsBatch() {
        metricsStore.queryMetrics(0, 10, new OperationCallback<List<BackendMetricsDTO>>() {
            @Override
            public void onSuccess(List<BackendMetricsDTO> result) {
                handleMetrics(result);
            }

            @Override
            public void onFailure(MposError mposError) {
                // Checked before handleError so this error type is never treated as a failure and
                // never triggers a delete.
                if (ErrorType.TRANSACTION_REFERENCE_NOT_FOUND.equals(mposError.getErrorType())) {
                    notifyCompleted();
                } else {
                    handleError(mposError);
                }
            }

            public void handleMetrics(List<BackendMetricsDTO> result) {

                result.size();
                metrics = result;
                submitMetricsBatch();
            }
        });
    }

    private void submitMetricsBatch() {
        processor.submitTransactionMetrics(metrics, new GenericOperationSuccessFailureListener() {
            public void onSubmitSuccess() {
                deleteMetrics(new OperationCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        onDeleted();
                    }

                    @Override
                    public void onFailure(MposError mposError) {
                        handleError(mposError);
                    }

                    public void onDeleted() {
                        // Queries again only after the submitted range is deleted, so the loop
                        // continues until a query reports TRANSACTION_REFERENCE_NOT_FOUND or some
                        // step fails.
                        fetchMetricsBatch();
                    }
                });
            }

            public void onSubmitFailure(MposError mposError) {
                handleError(mposError);
            }

            @Override
            public void onOperationSuccess(Object op, Object result) {
                onSubmitSuccess();
            }

            @Override
            public void onOperationFailure(Object op, MposError mposError) {
                onSubmitFailure(mposError);
            }
        });
    }

    private void notifyCompleted() {
        listener.onSubmitMetricsBatchCompleted(null);
    }

    private void deleteMetrics(OperationCallback<Void> callback) {
        // Uses the same fixed 0, 10 range as queryMetrics, which is what ties a delete to the
        // batch just fetched and submitted.
        metricsStore.deleteMetrics(0, 10, callback);
    }

    private void handleError(MposError error) {
        boolean retryable = isRetryable(error.getErrorType());

        // Errors that cannot be retried drop the current batch from storage
        if (!retryable) {
            // The delete's outcome is ignored; the listener below is told about the original error
            // whether or not the range was removed.
            deleteMetrics(new OperationCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onFailure(MposError mposError) {
                }
            });
        }
        listener.onSubmitMetricsBatchCompleted(error);
    }

    private boolean isRetryable(ErrorType errorType) {
        // Only SERVER_UNAVAILABLE and SERVER_TIMEOUT keep the batch for a later run; for example a
        // submit failing with SERVER_TIMEOUT leaves the range stored, while any other error type
        // deletes it.
        if (errorType == ErrorType.SERVER_UNAVAILABLE ||
                errorType == ErrorType.SERVER_TIMEOUT) {
            return true;
        }
        return false;
    }
}
