package io.mpos.platform;

/**
 * The version and build of the SDK, as sent to the backend.
 */
public interface SdkInformation {

    String getVersion();

    String getBuild();

    int getVersionNumber();
}
