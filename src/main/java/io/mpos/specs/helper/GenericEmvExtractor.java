package io.mpos.specs.helper;

import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.provider.CardHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

import java.util.List;

/**
 * Reads the card fields that every EMV kernel returns under the standard tags: 5A (account number,
 * stored masked), 57 (track 2 equivalent, stored masked and raw) and 5F24 (expiry date, YYMMDD,
 * stored as YYMM). Reader specific tags are read by the caller afterwards and may override these.
 */
public final class GenericEmvExtractor {

    private static final byte[] TAG_ACCOUNT_NUMBER = ByteHelper.intToStrippedByteArray(0x5A);
    private static final byte[] TAG_TRACK2_EQUIVALENT = ByteHelper.intToStrippedByteArray(0x57);
    private static final byte[] TAG_EXPIRY_DATE = ByteHelper.intToStrippedByteArray(0x5F24);

    private GenericEmvExtractor() {
    }

    public static void extractGenericDataToIccInformation(IccInformation info, List<TlvObject> list) {
        PrimitiveTlv accountNumber = TLVHelper.findFirstPrimitiveItemInArray(TAG_ACCOUNT_NUMBER, list);
        if (accountNumber != null) {
            info.setMaskedAccountNumber(CardHelper.maskAccountNumber(digits(accountNumber)));
        }

        PrimitiveTlv track2 = TLVHelper.findFirstPrimitiveItemInArray(TAG_TRACK2_EQUIVALENT, list);
        if (track2 != null) {
            String track2Data = ByteHelper.toHexShortString(track2.getValue());
            info.setMaskedTrack2(CardHelper.maskTrack2Data(track2Data));
            info.setRawMaskedTrack2Equivalent(track2.getValue());
            if (info.getMaskedAccountNumber() == null) {
                info.setMaskedAccountNumber(CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(track2Data)));
            }
            info.setExpirationDate(CardHelper.parseExpiryDateFromTrack2(track2Data));
        }

        PrimitiveTlv expiry = TLVHelper.findFirstPrimitiveItemInArray(TAG_EXPIRY_DATE, list);
        if (expiry != null) {
            String date = digits(expiry);
            info.setExpirationDate(date.length() >= 4 ? date.substring(0, 4) : date);
        }
    }

    /**
     * BCD digits of the value, up to the first F padding nibble.
     */
    private static String digits(PrimitiveTlv tlv) {
        String digits = ByteHelper.toHexShortString(tlv.getValue());
        int end = digits.toUpperCase().indexOf('F');
        return end < 0 ? digits : digits.substring(0, end);
    }
}
