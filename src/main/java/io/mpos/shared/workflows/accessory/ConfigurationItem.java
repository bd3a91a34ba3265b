package io.mpos.shared.workflows.accessory;

/**
 * One item of an accessory's configuration (a file, the firmware, the software or a kernel) with
 * its version, hash and signature, each of which may be missing.
 */
public class ConfigurationItem {

    private final String mName;
    private final String mVersion;
    private final String mHash;
    private final String mSignature;

    public ConfigurationItem(String name, String version, String hash, String signature) {
        mName = name;
        mVersion = version;
        mHash = hash;
        mSignature = signature;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getHash() {
        return mHash;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "ConfigurationItem{name='" + mName + "', version='" + mVersion + "', hash='" + mHash + "'}";
    }
}
