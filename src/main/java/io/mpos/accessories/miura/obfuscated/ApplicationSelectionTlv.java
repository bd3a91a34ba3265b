package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Builds a binary TLV whose one-byte value switches application selection on or off.
 * StartTransactionCommand adds one of these to its start-transaction request for the chip
 * interface.
 */
public final class ApplicationSelectionTlv extends MappedBinaryTlv {

    private static int tagNumber = 0xDFA204;

    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    private static byte[] enabledValue = new byte[]{0x01};
    private static byte[] disabledValue = new byte[]{0x00};

    /**
     * createEnabled passes 0x01 and createDisabled passes 0x00, so no other value can be built
     * through the factories.
     */
    public static ApplicationSelectionTlv createEnabled() {
        return new ApplicationSelectionTlv(enabledValue);
    }

    public static ApplicationSelectionTlv createDisabled() {
        return new ApplicationSelectionTlv(disabledValue);
    }

    private ApplicationSelectionTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "MIURA Application Selection Request";
    }
}
