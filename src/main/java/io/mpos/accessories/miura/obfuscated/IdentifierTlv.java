package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Wraps a received alphanumeric-special TLV as an identifier, checking only that it carries this
 * class's tag.
 */
public final class IdentifierTlv extends MappedAlphanumericSpecialTlv {

    private static int tagNumber = 0xDF0D;

    public static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    /**
     * Unlike the battery parsers, this makes no length check, so a value of any length, including
     * an empty one, is accepted.
     */
    public static IdentifierTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        return new IdentifierTlv(tlv.getValue());
    }

    private IdentifierTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "MIURA Identifier (for GetConfiguration)";
    }
}
