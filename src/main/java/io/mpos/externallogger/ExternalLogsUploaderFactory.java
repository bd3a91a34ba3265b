/*
 * Creates external log uploaders. create is static and returns a new DefaultExternalLogsUploader
 * on every call, and the INSTANCE singleton holds no state.
 */
package io.mpos.externallogger;

import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.platform.DeviceInformation;

public final class ExternalLogsUploaderFactory {
    public static final ExternalLogsUploaderFactory INSTANCE = new ExternalLogsUploaderFactory();

    private ExternalLogsUploaderFactory() { }

    public static final ExternalLogsUploader create(DeviceInformation deviceInformation, HttpServiceWrapper httpServiceWrapper) {
        return new DefaultExternalLogsUploader(deviceInformation, httpServiceWrapper);
    }
}
