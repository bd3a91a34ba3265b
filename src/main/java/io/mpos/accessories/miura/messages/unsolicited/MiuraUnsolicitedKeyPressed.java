package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.KeyboardDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Unsolicited output to indicate that a key was pressed on the Miura device.
 * This output comes in form of a {@link MiuraResponse}
 * that has a unsolicited message flag set and contains a TLV container.
 * This class gives easy access to the data returned if possible.
 */
public class MiuraUnsolicitedKeyPressed extends MiuraResponse {
    private byte keyCode = -1;

    /**
     * Construction fails unless the key tag is present and its first byte is one of the accepted
     * codes.
     */
    private MiuraUnsolicitedKeyPressed(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        this.keyCode = KeyboardDataTlv.fromTlv(this.getPrimitiveTlv(KeyboardDataTlv.TAG)).getValue()[0];
        // Byte comparison is signed, so -126 is the byte 0x82. Only these four values pass, which
        // means getKeyCode never returns the initial -1.
        if (this.keyCode != -126 && this.keyCode != 0 && this.keyCode != 13 && this.keyCode != 27) {
            throw new MiuraResponseException(this, "Unknown key code: " + ByteHelper.toHexString(this.keyCode));
        }
    }

    public static MiuraUnsolicitedKeyPressed wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraUnsolicitedKeyPressed(response);
    }

    @Override
    protected final boolean isUnsolicitedExpected() {
        return true;
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.TAG, KeyboardDataTlv.TAG};
    }

    public final byte getKeyCode() {
        return keyCode;
    }

}
