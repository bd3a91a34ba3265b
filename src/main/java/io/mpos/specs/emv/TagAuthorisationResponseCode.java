/*
 * Types a primitive object carrying the authorisation response code so its value reads as text and
 * its description shows in toString.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 8A: Authorisation Response Code.
 */
public class TagAuthorisationResponseCode extends MappedAlphanumericTlv {

    public static final int TAG = 0x8A;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagAuthorisationResponseCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagAuthorisationResponseCode wrap(PrimitiveTlv tlv) {
        // A null argument fails here with a NullPointerException before any tag check.
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // PrimitiveTlv already replaced a null value with an empty array, so the result never
        // holds null.
        return new TagAuthorisationResponseCode(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Authorisation Response Code";
    }
}
