/*
 * Stages of voucher handling, from new through querying or scanning to cashed.
 */
package app.device2;

public enum VoucherState {
    VS_NEW,
    VS_IDLE,
    VS_QUERYING_VOUCHER,
    VS_SCANNING,
    VS_CAN_CASH_VOUCHER,
    VS_MANUAL_INPUT,
    VS_ERROR_INPUT,
    VS_CASH_VOUCHER,
    VS_VOUCHER_CASHED
}
