package io.mpos.shared.accessories;

/**
 * What the backend lets the accessory of a transaction do beyond processing it: whether the SDK
 * may extract the accessory's logs.
 */
public class AdditionalAccessoryCapabilities {

    private final boolean mSdkLogExtraction;

    public AdditionalAccessoryCapabilities(boolean sdkLogExtraction) {
        mSdkLogExtraction = sdkLogExtraction;
    }

    public boolean isSdkLogExtraction() {
        return mSdkLogExtraction;
    }
}
