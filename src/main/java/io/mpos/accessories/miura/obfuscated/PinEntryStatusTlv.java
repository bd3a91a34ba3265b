package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * One-byte status TLV built only through parse, which checks the tag and requires a value of
 * exactly one byte.
 */
public final class PinEntryStatusTlv extends MappedNumericTlv {
    
    /** The specified tag for a {@link PinEntryStatusTlv}. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFA102);
    
    private PinEntryStatusTlv (final byte[] pValue) {        
        super(TAG, pValue);
    }

    /**
     * Parses the {@link PrimitiveTlv} containing the {@link PinEntryStatusTlv} as described above. 
     * The tag of the {@link PrimitiveTlv} to check the ID against must be the same byte sequence as needed. 
     * In case the value of the {@link PrimitiveTlv}'s data is to short an {@link IllegalArgumentException} is raised. 
     * The object is returned in case the parsing was successful.
     * @param pTlv the {@link PrimitiveTlv} to parse.
     * @return success the parsed {@link PinEntryStatusTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static PinEntryStatusTlv parse(final PrimitiveTlv pTlv) {
        if (!pTlv.hasThisTag(PinEntryStatusTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(PinEntryStatusTlv.TAG));
        }
        // An empty value throws here, and so does a value longer than one byte.
        if (pTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }
        return new PinEntryStatusTlv(pTlv.getValue());
    }
    
    @Override
    public final String getDescription() {
        return "MIURA PIN Entry Status";
    }

}
