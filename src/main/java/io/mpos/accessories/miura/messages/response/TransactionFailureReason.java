package io.mpos.accessories.miura.messages.response;

/**
 * Why the reader ended a transaction, given by SW2 of a reply whose SW1 is 0x9F. Codes not listed
 * read as Unknown.
 */
public enum TransactionFailureReason {
    Unknown(-1),
    NoSmartCard(0x23),
    InvalidCardOrNoCardResponse(0x25),
    UnsupportedCard(0x27),
    ICCReadError(0x28),
    UserCanceled(0x41),
    NFCTimedOut(0xE1),
    NFCError(0xE2),
    NFCFallbackToICCOnly(0xE3),
    NFCFallbackToICCorMSR(0xE4),
    NFCRestartNFC(0xE5),
    NFCOtherInterfaceIccUsed(0xE6),
    NFCOtherInterfaceMagstripeUsed(0xE7);

    private final int code;

    TransactionFailureReason(int code) {
        this.code = code;
    }

    public static TransactionFailureReason fromCode(byte sw2) {
        for (TransactionFailureReason reason : values()) {
            if (reason.code == (sw2 & 0xFF)) {
                return reason;
            }
        }
        return Unknown;
    }
}
