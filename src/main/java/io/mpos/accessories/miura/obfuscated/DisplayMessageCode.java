package io.mpos.accessories.miura.obfuscated;

/**
 * Display message codes of the MIURA terminal.
 */
public enum DisplayMessageCode {

    /**
     * Declaration order does not follow the codes. Use getCode(), never ordinal().
     */
    EMPTY(0x00),

    AMOUNT(0x58),

    PLEASE_ENTER(0x38),

    ASK_FOR_TIP_AMOUNT(0x2B),

    ASK_FOR_TABLE_NUMBER(0x14),

    ASK_FOR_MOBILE_NUMBER(0x23),

    ASK_FOR_AMOUNT(0x1C),

    ASK_FOR_TOTAL_AMOUNT(0x72),

    ASK_FOR_POSTCODE(0x51),

    ASK_FOR_STREET(0x52);

    private int code;

    private DisplayMessageCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
