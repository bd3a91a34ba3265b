package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The {@link SredDataTlv} implements a MIURA SRED data object.
 */
public final class SredDataTlv extends MappedBinaryTlv {
    
    /** The specified tag for a MIURA SRED data object. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFAE02);
    
    /**
     * Private so that instances come only from parse.
     */
    private SredDataTlv (final byte[] pValue) {
        super(SredDataTlv.TAG, pValue);
    }

    /**
     * Parses the {@link PrimitiveTlv} containing the SRED Data of
     * MIURA as described above. The tag of the {@link PrimitiveTlv} to check the ID
     * against must be the same byte sequence as needed.
     * The TLV is returned in case the parsing was successful.
     * @param pTlv the {@link PrimitiveTlv} to parse.
     * @return success the parsed {@link SredDataTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static SredDataTlv parse(final PrimitiveTlv pTlv) {
        // Only the tag is validated. The value length is not checked, so an empty payload also
        // produces an instance.
        if (!pTlv.hasThisTag(SredDataTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(SredDataTlv.TAG));
        }
        return new SredDataTlv(pTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA SRED Data";
    }
}
