package io.mpos.accessories.components;

/**
 * The kinds of components an accessory offers.
 */
public enum AccessoryComponentType {
    CARD,
    INTERACTION,
    PRINTER,
    TIPPING,
    MOTO,
    BARCODE_SCANNER
}
