/*
 * Static helpers that report one profiling measurement to a Profiler under the
 * PROCESSING_ON_DEVICE category. A reportBegin call opens the measurement with a label, optionally
 * naming the workflow, and reportEnd or reportEndWithError closes it with a result or error text.
 * The variants taking a Transaction append the transaction's status to that text, plus its status
 * code when status details exist. informationFromEmvError builds a similar text for an EMV error
 * type and fallback status.
 */
package io.mpos.shared.accessories;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactions.Transaction;

/**
 * Profiles the part of a payment that runs on the accessory, from the card being presented until
 * the accessory has its result.
 */
public final class ProcessingOnDeviceMeasurement {

    private static final Profiler.Category CATEGORY = Profiler.Category.PROCESSING_ON_DEVICE;

    /**
     * Private so the class is used only through its static methods.
     */
    private ProcessingOnDeviceMeasurement() {
    }

    public static void reportBegin(Profiler profiler) {
        profiler.beginMeasurement(CATEGORY, "processing on device");
    }

    public static void reportBegin(Profiler profiler, String workflowName) {
        profiler.beginMeasurement(CATEGORY, "processing on device in " + workflowName);
    }

    public static void reportEnd(Profiler profiler, String result) {
        profiler.endMeasurement(CATEGORY, result);
    }

    public static void reportEnd(Profiler profiler, String result, Transaction transaction) {
        profiler.endMeasurement(CATEGORY, result + describe(transaction));
    }

    public static void reportEndWithError(Profiler profiler, String error) {
        profiler.endMeasurementWithError(CATEGORY, error);
    }

    public static void reportEndWithError(Profiler profiler, String error, Transaction transaction) {
        profiler.endMeasurementWithError(CATEGORY, error + describe(transaction));
    }

    /**
     * The text reported for an EMV error of the card processing.
     */
    public static String informationFromEmvError(Transaction transaction,
                                                 AbstractCardProcessingModule.EmvErrorType emvErrorType,
                                                 AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        return "emv error " + emvErrorType + ", fallback " + fallbackStatus + describe(transaction);
    }

    /**
     * Returns an empty string for a null transaction, so the reported text stays unchanged. For
     * example, status S with a details code C gives ", transaction status S (C)". Without details
     * it gives only ", transaction status S".
     */
    private static String describe(Transaction transaction) {
        if (transaction == null) {
            return "";
        }
        return ", transaction status " + transaction.getStatus()
                + (transaction.getStatusDetails() != null ? " (" + transaction.getStatusDetails().getCode() + ")" : "");
    }
}
