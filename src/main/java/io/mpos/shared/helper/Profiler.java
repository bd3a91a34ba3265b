package io.mpos.shared.helper;

import io.mpos.logger.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Measures how long the steps of the SDK take. A measurement runs from beginMeasurement to
 * endMeasurement (or endMeasurementWithError) of the same category; events are single points.
 * Every entry is logged and collected; the collected entries are written out as one summary and
 * dropped when the trigger source that started the work persists them.
 */
public class Profiler {

    private static final String TAG = "Profiler";

    public enum Category {
        HTTP,
        IMAGE_COMPRESSION,
        PRINTING_EVENT,
        PROCESSING_ON_DEVICE,
        TIPPING,
        TRANSACTION_PROCESSING_ABORT,
        TRANSACTION_PROCESSING_ABORT_HEADLESS,
        TRANSACTION_PROCESSING_ERROR,
        TRANSACTION_PROCESSING_EXECUTE,
        TRANSACTION_PROCESSING_EXECUTE_RECOVERY,
        TRANSACTION_PROCESSING_FINALIZE,
        TRANSACTION_PROCESSING_FINALIZE_RECOVERY,
        TRANSACTION_PROCESSING_VOID,
        TRANSACTION_PROCESSING_VOID_RECOVERY
    }

    public enum TriggerSource {
        TRANSACTION_PROVIDER
    }

    private final Map<Category, Long> mStartTimes = new EnumMap<>(Category.class);
    private final List<String> mEntries = new ArrayList<>();
    private TriggerSource mTriggerSource;
    private String mAccessoryIdentifier;

    public synchronized void setTriggerSource(TriggerSource triggerSource) {
        mTriggerSource = triggerSource;
    }

    public synchronized void setAccessoryIdentifier(String accessoryIdentifier) {
        mAccessoryIdentifier = accessoryIdentifier;
    }

    public synchronized void beginMeasurement(Category category, String message) {
        mStartTimes.put(category, System.currentTimeMillis());
        record(category, "begin: " + message);
    }

    public synchronized void endMeasurement(Category category, String message) {
        record(category, "end after " + elapsed(category) + " ms: " + message);
    }

    public synchronized void endMeasurementWithError(Category category, String error) {
        record(category, "end with error after " + elapsed(category) + " ms: " + error);
    }

    public synchronized void endMeasurementWithError(Category category, String error, String message) {
        record(category, "end with error after " + elapsed(category) + " ms: " + error + " (" + message + ")");
    }

    public synchronized void event(Category category, String message) {
        record(category, "event: " + message);
    }

    /**
     * Writes out and drops what has been collected, if the given source is the one the current
     * work was started from.
     */
    public synchronized void persistFromTriggerSource(TriggerSource triggerSource) {
        if (triggerSource != mTriggerSource || mEntries.isEmpty()) {
            return;
        }
        StringBuilder summary = new StringBuilder("measurements of " + triggerSource);
        if (mAccessoryIdentifier != null) {
            summary.append(" with accessory ").append(mAccessoryIdentifier);
        }
        for (String entry : mEntries) {
            summary.append('\n').append(entry);
        }
        Log.i(TAG, summary.toString());
        mEntries.clear();
        mStartTimes.clear();
    }

    /**
     * The entries collected so far, oldest first, each as "[CATEGORY] text".
     */
    public synchronized List<String> getEntries() {
        return new ArrayList<>(mEntries);
    }

    private long elapsed(Category category) {
        Long start = mStartTimes.remove(category);
        return start == null ? -1 : System.currentTimeMillis() - start;
    }

    private void record(Category category, String text) {
        String entry = "[" + category + "] " + text;
        mEntries.add(entry);
        Log.d(TAG, entry);
    }
}
