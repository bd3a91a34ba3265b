package io.mpos.shared.accessories.modules;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the key files an accessory reports for key initialization (initial key serial
 * numbers, product signing and terminal certificates, temporary key loading certificate) under
 * the names the backend expects.
 */
public class AccessoryKeysWrapper {

    private static final String KEY_IKSN = "iksn";
    private static final String KEY_PRODUCT_SIGNING = "productSigning";
    private static final String KEY_TERMINAL = "terminal";
    private static final String KEY_TEMPORARY_KEY_LOADING = "temporaryKeyLoading";

    private final Map<String, Object> mData;

    public AccessoryKeysWrapper(Map<String, ?> data) {
        mData = new HashMap<>(data);
    }

    public void setIksn(String iksn) {
        mData.put(KEY_IKSN, iksn);
    }

    public void setProductSigning(String productSigning) {
        mData.put(KEY_PRODUCT_SIGNING, productSigning);
    }

    public void setTerminal(String terminal) {
        mData.put(KEY_TERMINAL, terminal);
    }

    public void setTemporaryKeyLoading(String temporaryKeyLoading) {
        mData.put(KEY_TEMPORARY_KEY_LOADING, temporaryKeyLoading);
    }

    public Map<String, Object> getWrappedData() {
        return mData;
    }
}
