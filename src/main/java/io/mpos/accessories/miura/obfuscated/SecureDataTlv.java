/*
 * Wraps raw bytes as a MIURA secure-data primitive TLV under a fixed private tag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SecureDataTlv extends MappedBinaryTlv {

    private static byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFA210);

    private SecureDataTlv(byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * The value gets no length or content check, and the result is typed as a plain PrimitiveTlv.
     */
    public final static PrimitiveTlv wrap(byte[] pValue) {
        return new SecureDataTlv(pValue);
    }

    @Override
    public final String getDescription() {
        return "MIURA Secure Data";
    }

}
