package io.mpos.accessories.miura.obfuscated;

/**
 * Maps each card entry field to the fixed integer code returned by getCode.
 */
public enum CardEntryField {

    CARD_NUMBER_FIRST_LINE(0x06),

    CARD_NUMBER_SECOND_LINE(0x07),

    EXPIRY_DATE_MMYY(0x0B),

    CVV(0x0C);

    private int code;

    private CardEntryField(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
