package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The {@link OnlinePinBlockTlv2} implements a MIURA online PIN block object.
 */
public final class OnlinePinBlockTlv2 extends MappedBinaryTlv {
    
    /** The specified tag for a MIURA online PIN block object. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFAE05);
    
    /**
     * Private so that instances come only from parse, which checks the tag first.
     */
    private OnlinePinBlockTlv2 (final byte[] pValue) {
        super(OnlinePinBlockTlv2.TAG, pValue);
    }

    /**
     * Parses the {@link PrimitiveTlv} containing the OnlinePinBlock of
     * MIURA as described above. The tag of the {@link PrimitiveTlv} to check the ID
     * against must be the same byte sequence as needed.
     * The TLV is returned in case the parsing was successful.
     * @param pTlv the {@link PrimitiveTlv} to parse.
     * @return success the parsed {@link OnlinePinBlockTlv2}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static OnlinePinBlockTlv2 parse(final PrimitiveTlv pTlv) {
        // Only the tag is checked. The value can have any length, including zero, and is kept as
        // given.
        if (!pTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(TAG));
        }
        return new OnlinePinBlockTlv2(pTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "Online PIN Block";
    }

}
