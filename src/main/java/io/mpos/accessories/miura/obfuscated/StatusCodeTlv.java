package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * One-byte status code from the accessory response, built only through parse.
 */
public final class StatusCodeTlv extends MappedNumericTlv {
    
    /** The specified tag for a {@link StatusCodeTlv}. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xC3);
    
    private StatusCodeTlv (final byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * Parses the {@link PrimitiveTlv} containing the {@link StatusCodeTlv} as described above. 
     * The tag of the {@link PrimitiveTlv} to check the ID against must be the same byte sequence as needed. 
     * In case the value of the {@link PrimitiveTlv}'s data is to short an {@link IllegalArgumentException} is raised. 
     * The object is returned in case the parsing was successful.
     * @param pTlv the {@link PrimitiveTlv} to parse.
     * @return success the parsed {@link StatusCodeTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static StatusCodeTlv parse(final PrimitiveTlv pTlv) {
        // The tag is compared first, so a TLV with another tag never reaches the length check.
        if (!pTlv.hasThisTag(StatusCodeTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(StatusCodeTlv.TAG));
        }
        // A status code must be exactly one byte. An empty value is rejected, and so is a longer
        // one.
        if (pTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }
        return new StatusCodeTlv(pTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA Status Code";
    }
}
