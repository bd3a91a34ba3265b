/*
 * Names the five fragments the app can switch between.
 */
package app.device2;

public enum Screen {
    MAIN_FRAGMENT,
    INFO_FRAGMENT,
    DRIVER_FRAGMENT,
    PAYMENT_FRAGMENT,
    VOUCHER_FRAGMENT
}
