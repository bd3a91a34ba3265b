/*
 * Reports the SDK version string, build identifier and numeric version code by returning
 * BuildInformation constants through the SdkInformation interface.
 */
package io.mpos.android.core.obfuscated;

import io.mpos.BuildInformation;
import io.mpos.platform.SdkInformation;

/**
 * Provides information about the SDK version and build number
 */
public final class AndroidSdkInformation implements SdkInformation {

    @Override
    public final String getVersion() {
        // The value is a constant, so every instance reports the same version.
        return BuildInformation.VERSION_NUMBER;
    }

    @Override
    public final String getBuild() {
        return BuildInformation.BUILD;
    }

    @Override
    public final int getVersionNumber() {
        return BuildInformation.VERSION_CODE;
    }
}
