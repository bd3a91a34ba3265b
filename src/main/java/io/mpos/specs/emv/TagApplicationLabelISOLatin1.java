/*
 * Represents the application label as a typed primitive whose value decodes to text via
 * ISO-8859-1; instances come from wrap, which checks the tag, or from create, which does not.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 50: Application Label.
 */
public class TagApplicationLabelISOLatin1 extends MappedAlphanumericSpecialTlv {

    public static final int TAG = 0x50;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagApplicationLabelISOLatin1(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagApplicationLabelISOLatin1 wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // Shares the source's byte array.
        return new TagApplicationLabelISOLatin1(tlv.getValue());
    }

    /**
     * Takes the bytes as given, with no length or character checks; null yields an empty value.
     */
    public static TagApplicationLabelISOLatin1 create(byte[] value) {
        return new TagApplicationLabelISOLatin1(value);
    }

    @Override
    public String getDescription() {
        return "Application Label";
    }
}
