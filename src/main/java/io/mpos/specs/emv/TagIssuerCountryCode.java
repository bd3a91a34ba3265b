/*
 * Presents the issuer country code as a typed numeric primitive, with the description shown after
 * the tag in toString.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 5F28: Issuer Country Code.
 */
public class TagIssuerCountryCode extends MappedNumericTlv {

    /**
     * For the bytes 5F 28, deserialize reads two tag bytes and getCla gives (5F >> 6) & 3 = 1,
     * application.
     */
    public static final int TAG = 0x5F28;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagIssuerCountryCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagIssuerCountryCode wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // The value array is kept by reference.
        return new TagIssuerCountryCode(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Issuer Country Code";
    }
}
