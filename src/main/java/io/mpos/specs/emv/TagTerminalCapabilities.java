package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 9F33: Terminal Capabilities.
 */
public class TagTerminalCapabilities extends MappedBinaryTlv {

    public static final int TAG = 0x9F33;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagTerminalCapabilities(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagTerminalCapabilities wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagTerminalCapabilities(tlv.getValue());
    }

    /**
     * Capabilities announced for a transaction the terminal may approve offline: magnetic stripe
     * and chip input; plaintext PIN, signature, enciphered offline PIN and no CVM, but no online
     * PIN; SDA, DDA and CDA.
     */
    public static TagTerminalCapabilities createForOfflineTransaction() {
        return new TagTerminalCapabilities(new byte[]{(byte) 0x60, (byte) 0xB8, (byte) 0xC8});
    }

    @Override
    public String getDescription() {
        return "Terminal Capabilities";
    }
}
