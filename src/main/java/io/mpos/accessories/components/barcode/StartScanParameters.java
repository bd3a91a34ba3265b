package io.mpos.accessories.components.barcode;

/**
 * Settings for a barcode scan.
 */
public class StartScanParameters {
}
