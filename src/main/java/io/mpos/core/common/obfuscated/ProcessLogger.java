package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;

/**
 * Logs a process's messages under the process's name.
 */
public class ProcessLogger {

    private final String processName;

    public ProcessLogger(String processName) {
        this.processName = processName;
    }

    public void log(String message) {
        Log.d(processName, message);
    }
}
