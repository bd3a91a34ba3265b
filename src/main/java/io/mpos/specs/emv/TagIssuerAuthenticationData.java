/*
 * Types the issuer authentication data as a binary primitive whose value prints as hex and whose
 * description appears in toString.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 91: Issuer Authentication Data.
 */
public class TagIssuerAuthenticationData extends MappedBinaryTlv {

    public static final int TAG = 0x91;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagIssuerAuthenticationData(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagIssuerAuthenticationData wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // Serializing the result writes the same value bytes; a 200-byte value, for instance, gets
        // the length bytes 81 C8 from encodeLength.
        return new TagIssuerAuthenticationData(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Issuer Authentication Data";
    }
}
