package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The {@link PinDigitStatusTlv} implements a MIURA-specific TLV reporting the PIN digit status.
 */
public final class PinDigitStatusTlv extends MappedNumericTlv {
    
    /** The specified tag for a {@link PinDigitStatusTlv}. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFA101);
    
    /**
     * Private so that callers must go through parse and its tag and length checks.
     */
    private PinDigitStatusTlv (final byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * Parses the {@link PrimitiveTlv} containing the {@link PinDigitStatusTlv} as described above. 
     * The tag of the {@link PrimitiveTlv} to check the ID against must be the same byte sequence as needed. 
     * In case the value of the {@link PrimitiveTlv}'s data is to short or to large an {@link IllegalArgumentException} is raised. 
     * The object is returned in case the parsing was successful.
     * @param pTlv the {@link PrimitiveTlv} to parse.
     * @return success the parsed {@link PinDigitStatusTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static PinDigitStatusTlv parse(final PrimitiveTlv pTlv) {
        // The tag is checked before the length, so a wrong tag is reported even when the length is
        // also wrong.
        if (!pTlv.hasThisTag(PinDigitStatusTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(PinDigitStatusTlv.TAG));
        }
        // Exactly one byte is accepted. An empty value and a value of two or more bytes both
        // throw.
        if (pTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }
        return new PinDigitStatusTlv(pTlv.getValue());
    }
    
    @Override
    public final String getDescription() {
        return "MIURA PIN Digit Status";
    }
}
