/*
 * Validates a received primitive TLV as the one-byte cardholder verification status and wraps it.
 * The nested CvmMethod enum maps single code bytes to named methods. fromTlv checks the tag first,
 * then the length, before constructing, and the stored value is kept as raw bytes rather than as a
 * CvmMethod.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CardholderVerificationTlv extends MappedBinaryTlv {

    private static int tagNumber = 0xDF28;

    public enum CvmMethod {
        OFFLINE_PIN_PLAINTEXT((byte) 0x01),
        ONLINE_PIN_ENCIPHERED((byte) 0x02),
        CUSTOMER_DEVICE_CVM((byte) 0x03),
        OFFLINE_PIN_ENCIPHERED((byte) 0x04),
        NO_CVM((byte) 0x1F),
        NO_CVM_2((byte) 0x00),
        CVM_NOT_AVAILABLE((byte) 0xFF);

        private byte code;

        /**
         * Scans the constants in order; a byte matching none of them, such as 0x05, falls back to
         * CVM_NOT_AVAILABLE rather than null, so a caller cannot tell an unknown code from 0xFF.
         */
        public static CvmMethod fromCode(byte code) {
            for (CvmMethod curItem : getValues()) {
                if (curItem.code == code) {
                    return curItem;
                }
            }

            return CVM_NOT_AVAILABLE;
        }

        public static CvmMethod[] getValues() {
            return values().clone();
        }

        private CvmMethod(byte code) {
            this.code = code;
        }
    }

    public static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    public static CardholderVerificationTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        byte[] value = tlv.getValue();

        // Exactly one byte is accepted; an empty or longer value throws.
        if (value.length != 1) {
            throw new IllegalArgumentException("The value must have a length of: " + 1);
        }

        return new CardholderVerificationTlv(value);
    }

    private CardholderVerificationTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Cardholder Verification Status";
    }
}
