package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Text TLV built only through parse. Its value has no length limit, and an empty value is
 * accepted.
 */
public final class StatusTextTlv extends MappedAlphanumericSpecialTlv {
    
    /** The specified tag for a {@link StatusTextTlv}. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xC4);

    private StatusTextTlv(final byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * Parses the {@link PrimitiveTlv} containing the {@link StatusTextTlv} as described above. 
     * The tag of the {@link PrimitiveTlv} to check the ID against must be the same byte sequence as needed. 
     * The object is returned in case the parsing was successful.
     * @param pTlv the {@link PrimitiveTlv} to parse.
     * @return success the parsed {@link StatusTextTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static StatusTextTlv parse(final PrimitiveTlv pTlv) {
        // The tag is the only check. The text content is passed to the superclass unchanged.
        if (!pTlv.hasThisTag(StatusTextTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(StatusTextTlv.TAG));
        }
        return new StatusTextTlv(pTlv.getValue());
    }
    
    @Override
    public final String getDescription() {
        return "MIURA Status Text";
    }

}
