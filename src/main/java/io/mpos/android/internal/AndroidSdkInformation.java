/*
 * Reports the SDK's build string, version string and numeric version, each a fixed literal, so
 * changing the reported version means editing these values.
 */
package io.mpos.android.internal;

import io.mpos.platform.SdkInformation;

public class AndroidSdkInformation implements SdkInformation {

    @Override
    public String getBuild() {
        return "20200508-518eed9";
    }

    @Override
    public String getVersion() {
        return "2.48.0";
    }

    @Override
    public int getVersionNumber() {
        return 24800;
    }
}
