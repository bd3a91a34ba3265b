package io.mpos.core.common.obfuscated;

import java.util.EnumSet;

/**
 * Each flag is a 1-based byte index into the 5-byte value plus a single-bit mask, where bit 8 is
 * 128 and bit 1 is 1.
 */
public enum TerminalVerificationResult {
    OFFLINE_DATA_AUTH_NOT_PERFORMED(1, 128), 				// byte 1 bit 8
    SDA_FAILED(1, 64), 										// byte 1 bit 7
    ICC_DATA_MISSING(1, 32), 								// byte 1 bit 6
    CARD_APPEARS_ON_TERMINAL_EXCEPTION_FILE(1, 16), 		// byte 1 bit 5
    DDA_FAILED(1, 8), 										// byte 1 bit 4
    CDA_FAILED(1, 4), 										// byte 1 bit 3
    RFU_1_BYTE_1(1, 2), 									// byte 1 bit 2
    RFU_2_BYTE_1(1, 1),										// byte 1 bit 1
	CARD_AND_TERMINAL_HAVE_DIFFERENT_APPLICATION_VERSIONS(2, 128), // byte 2 bit 8
	EXPIRED_APPLICATION(2, 64),								// byte 2 bit 7
	APPLICATION_NOT_YET_EFFECTIVE(2, 32),					// byte 2 bit 6
    REQUESTED_SERVICE_NOT_ALLOWED_FOR_CARD_PRODUCT(2, 16),  // byte 2 bit 5
    NEW_CARD(2, 8), 										// byte 2 bit 4
    RFU_1_BYTE_2(2, 4), 									// byte 2 bit 3
    RFU_2_BYTE_2(2, 2),										// byte 2 bit 2
    RFU_3_BYTE_2(2, 1),										// byte 2 bit 1
    CARDHOLDER_VERIFICATION_NOT_SUCCESSFUL(3, 128),			// byte 3 bit 8
    UNRECOGNIZED_CVM(3, 64),								// byte 3 bit 7
    PIN_TRY_LIMIT_EXCEEDED(3, 32),							// byte 3 bit 6
    PIN_ENTRY_REQUIRED_BUT_PIN_PAD_NOT_PRESENT_OR_NOT_WORKING(3, 16),		// byte 3 bit 5
    PIN_ENTRY_REQUIRED_PIN_PAD_PRESENT_BUT_PIN_NOT_ENTERED(3, 8),			// byte 3 bit 4
    ONLINE_PIN_ENTERED(3, 4),								// byte 3 bit 3
    RFU_1_BYTE_3(3, 2),										// byte 3 bit 2
    RFU_2_BYTE_3(3, 1),										// byte 3 bit 1
    TRANSACTION_EXCEEDS_FLOOR_LIMIT(4, 128),				// byte 4 bit 8
    LOWER_CONSECUTIVE_OFFLINE_LIMIT_EXCEEDED(4, 64),		// byte 4 bit 7
    UPPER_CONSECUTIVE_OFFLINE_LIMIT_EXCEEDED(4, 32),		// byte 4 bit 6
    TRANSACTION_SELECTED_RANDOMLY_FOR_ONLINE_PROCESSING(4, 16),				// byte 4 bit 5
    MERCHANT_FORCED_TRANSACTION_ONLINE(4, 8),				// byte 4 bit 4
    RFU_1_BYTE_4(4, 4),										// byte 4 bit 3
    RFU_2_BYTE_4(4, 2),										// byte 4 bit 2
    RFU_3_BYTE_4(4, 1),										// byte 4 bit 1
    DEFAULT_TDOL_USED(5, 128),								// byte 5 bit 8
    ISSUER_AUTHENTICATION_FAILED(5, 64),					// byte 5 bit 7
    SCRIPT_PROCESSING_FAILED_BEFORE_FINAL_GENERATE_AC(5, 32),				// byte 5 bit 6
    SCRIPT_PROCESSING_FAILED_AFTER_FINAL_GENERATE_AC(5, 16),				// byte 5 bit 5
    RFU_1_BYTE_5(5, 8),										// byte 5 bit 4
    RFU_2_BYTE_5(5, 4),										// byte 5 bit 3
    RFU_3_BYTE_5(5, 2),										// byte 5 bit 2
    RFU_4_BYTE_5(5, 1),										// byte 5 bit 1
    ;

    private int byteIndex;
    private int bitMask;

    TerminalVerificationResult(int byteIndex, int bitMask) {
        this.byteIndex = byteIndex;
        this.bitMask = bitMask;
    }

    public int getByteIndex() {
        return byteIndex;
    }

    public int getBitMask() {
        return bitMask;
    }

    public static EnumSet<TerminalVerificationResult> fromBytes(byte[] value) {
        EnumSet<TerminalVerificationResult> result = null;
        // Returns null unless exactly 5 bytes are given. A 5-byte value with no flags set gives an
        // empty set.
        if (value != null && value.length == 5) {
            result = EnumSet.noneOf(TerminalVerificationResult.class);
            // i starts at 1 to match the 1-based byteIndex.
            for (int i = 1; i <= value.length; i++) {
                byte currentByte = value[i - 1];
                for (TerminalVerificationResult terminalVerificationResult : TerminalVerificationResult.values()) {
                    // Masking this way keeps both operands sign-extended alike. Example: 128
                    // becomes -128, and a byte 0x80 gives -128 & -128 == -128, so bit 8 is
                    // detected.
                    byte currentBitMask = (byte) terminalVerificationResult.getBitMask();
                    // RFU bits are reported like any other flag. Example: {0x80, 0, 0, 0, 0x40}
                    // gives OFFLINE_DATA_AUTH_NOT_PERFORMED and ISSUER_AUTHENTICATION_FAILED.
                    if (terminalVerificationResult.getByteIndex() == i && (currentBitMask & currentByte) == currentBitMask) {
                        result.add(terminalVerificationResult);
                    }
                }
            }

            result.toString();
        }

        return result;
    }
}
