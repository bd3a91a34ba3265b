package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The {@link SredKeySerialNumberTlv} implements a MIURA-specific TLV reporting SRED key serial number.
 */
public final class SredKeySerialNumberTlv extends MappedBinaryTlv {

    /** The specified tag for a {@link SredKeySerialNumberTlv}. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFAE03);

    /**
     * Private so that every instance has passed the tag and length checks in parse.
     */
    private SredKeySerialNumberTlv (final byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * Parses the {@link PrimitiveTlv} containing the {@link SredKeySerialNumberTlv} as described above. 
     * The tag of the {@link PrimitiveTlv} to check the ID against must be the same byte sequence as needed. 
     * In case the value of the {@link PrimitiveTlv}'s data is to short or to large an {@link IllegalArgumentException} is raised. 
     * The object is returned in case the parsing was successful.
     * @param pTlv the {@link PrimitiveTlv} to parse.
     * @return success the parsed {@link SredKeySerialNumberTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static SredKeySerialNumberTlv parse(final PrimitiveTlv pTlv) {
        if (!pTlv.hasThisTag(SredKeySerialNumberTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(SredKeySerialNumberTlv.TAG));
        }
        // The key serial number must be exactly 10 bytes. Both shorter and longer values are
        // rejected.
        if (pTlv.getValue().length != 10) {
            throw new IllegalArgumentException("The value must have a length of=10");
        }
        return new SredKeySerialNumberTlv(pTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA SRED Key Serial Number";
    }

}
