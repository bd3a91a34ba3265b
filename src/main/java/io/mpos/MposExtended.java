package io.mpos;

import io.mpos.internal.mock.MockConfigurationHolder;
import io.mpos.mock.MockConfiguration;
import io.mpos.logger.Log;

/**
 * Class for the Extended module.
 *
 */
public class MposExtended {

    /**
     * Delegates to MockConfigurationHolder, so callers get whatever configuration that holder
     * currently keeps.
     */
    public static MockConfiguration getMockConfiguration() {
        return MockConfigurationHolder.getConfiguration();
    }

    /**
     * Sets the log level of the internal logging mechanism.
     *
     * @param logLevel the log level to pass to {@link Log#setLogLevel(int)}.
     */
    public static void setLogLevel(int logLevel) {
        // The level is forwarded unchanged to Log.setLogLevel, with no range check here.
        Log.setLogLevel(logLevel);
    }
}
