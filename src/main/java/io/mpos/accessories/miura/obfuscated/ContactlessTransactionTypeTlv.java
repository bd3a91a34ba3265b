package io.mpos.accessories.miura.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Parses a received contactless transaction type TLV and derives from it which contactless path
 * supplied the payment details, exposed through getSource. The raw bytes are kept as the TLV
 * value. The derived source is stored in a separate field, set right after construction.
 */
public final class ContactlessTransactionTypeTlv extends MappedBinaryTlv {

    public static int tagNumber = 0xDF30;

    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    public static ContactlessTransactionTypeTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

        // Only a two-byte value is inspected, and only bit 0 of its second byte. For {0x00, 0x03},
        // 0x03 & 0x01 = 1 gives NFC_ICC, while a second byte of 0x02 gives NFC_MAGSTRIPE. Any
        // other length keeps UNKNOWN.
        if (tlv.getValue() != null && tlv.getValue().length == 2) {
            switch (tlv.getValue()[1] & 0x01) {
                case 0x00:
                    source = PaymentDetailsSource.NFC_MAGSTRIPE;
                    break;
                case 0x01:
                    source = PaymentDetailsSource.NFC_ICC;
                    break;
            }
        }

        ContactlessTransactionTypeTlv returnTlv = new ContactlessTransactionTypeTlv(tlv.getValue());
        returnTlv.source = source;

        return returnTlv;
    }

    private PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

    public PaymentDetailsSource getSource() {
        return this.source;
    }

    private ContactlessTransactionTypeTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Contactless transaction type";
    }
}
