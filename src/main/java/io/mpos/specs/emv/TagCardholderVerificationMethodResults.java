/*
 * Carries the CVM results as a typed binary primitive whose value prints as hex; from outside the
 * package and its subclasses, wrap is the only way to build one.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 9F34: Cardholder Verification Method (CVM) Results.
 */
public class TagCardholderVerificationMethodResults extends MappedBinaryTlv {

    /**
     * For a tag beginning 9F, getCla gives (9F >> 6) & 3 = 2, context specific.
     */
    public static final int TAG = 0x9F34;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagCardholderVerificationMethodResults(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagCardholderVerificationMethodResults wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // The wrapper shares its value array with the source.
        return new TagCardholderVerificationMethodResults(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Cardholder Verification Method (CVM) Results";
    }
}
