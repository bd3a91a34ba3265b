package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The {@link P2peStatusTlv} implements a MIURA-specific TLV reporting the P2PE status.
 */
public final class P2peStatusTlv extends MappedNumericTlv {
    
    /** The specified tag for a {@link P2peStatusTlv}. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFAE01);
    
    /**
     * Returns the status as read from the given TLV.
     * @return the status as read from the given TLV.
     */
    public final byte getStatus () {
        // Indexing 0 cannot fail because parse, the only way to build an instance, requires
        // exactly one value byte.
        return this.value [0];
    }
    
    /**
     * Parses the {@link PrimitiveTlv} containing the {@link P2peStatusTlv} as described above. 
     * The tag of the {@link PrimitiveTlv} to check the ID against must be the same byte sequence as needed. 
     * In case the value of the {@link PrimitiveTlv}'s data is to short or to large an {@link IllegalArgumentException} is raised. 
     * The object is returned in case the parsing was successful.
     * @param pTlv the {@link PrimitiveTlv} to parse.
     * @return success the parsed {@link P2peStatusTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static P2peStatusTlv parse(final PrimitiveTlv pTlv) {
        if (!pTlv.hasThisTag(P2peStatusTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(P2peStatusTlv.TAG));
        }
        // A status is one byte. Both an empty value and a longer value are rejected here, after
        // the tag check.
        if (pTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }
        return new P2peStatusTlv(pTlv.getValue());
    }
    
    /**
     * Private so that every instance has passed the tag and length checks in parse.
     */
    private P2peStatusTlv(final byte[] pValue) {
        super(TAG, pValue);
    }
    
    @Override
    public final String getDescription() {
        return "MIURA P2PE Status";
    }
    
}
