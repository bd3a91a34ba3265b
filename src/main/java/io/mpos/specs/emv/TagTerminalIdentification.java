/*
 * Maps EMV tag 9F1C to an alphanumeric TLV: wrap checks the tag of an already parsed primitive TLV
 * and keeps its value, while create encodes a string as ASCII bytes.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

import java.nio.charset.StandardCharsets;

/**
 * EMV tag 9F1C: Terminal Identification.
 */
public class TagTerminalIdentification extends MappedAlphanumericTlv {

    public static final int TAG = 0x9F1C;
    /**
     * The two bytes 9F 1C, which wrap compares against and prints as 0x9F 0x1C in its error
     * message.
     */
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagTerminalIdentification(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagTerminalIdentification wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagTerminalIdentification(tlv.getValue());
    }

    public static TagTerminalIdentification create(String value) {
        // Characters outside US-ASCII are replaced with '?' by String.getBytes, and the length of
        // the string is not checked here.
        return new TagTerminalIdentification(value.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public String getDescription() {
        return "Terminal Identification";
    }
}
