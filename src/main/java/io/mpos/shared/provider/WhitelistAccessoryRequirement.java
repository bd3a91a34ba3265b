package io.mpos.shared.provider;

import io.mpos.shared.util.MultiBuffer;

/**
 * A file the backend requires on an accessory: its name and version, and the SHA-256 hash and
 * signature to check it with.
 */
public class WhitelistAccessoryRequirement {

    private final String mName;
    private final String mVersion;
    private final String mSha256;
    private final byte[] mSignature;
    private MultiBuffer mData;

    public WhitelistAccessoryRequirement(String name, String version, String sha256, byte[] signature) {
        mName = name;
        mVersion = version;
        mSha256 = sha256;
        mSignature = signature;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getSha256() {
        return mSha256;
    }

    public byte[] getSignature() {
        return mSignature;
    }

    /** The file itself, as the backend sent it with the requirement. */
    public MultiBuffer getData() {
        return mData;
    }

    public void setData(MultiBuffer data) {
        mData = data;
    }

    @Override
    public String toString() {
        return "WhitelistAccessoryRequirement{name='" + mName + "', version='" + mVersion + "'}";
    }
}
