/*
 * Asks the reader to collect an online PIN for the current transaction and reports the outcome to
 * a success, cancel, bypass and failure listener. execute derives amount, currency code and
 * exponent from the transaction. Depending on how the card was read, it adds track-2 data and a
 * label, then sends a single TransactionDataCommand. onResponse handles only
 * MiuraResponseOnlinePIN: a finished response has its four digests packed into FileDigests, and a
 * single data byte can turn the outcome into cancel or bypass instead.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.FileDigests;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseOnlinePIN;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

// INTERNAL
public final class MiuraOnlinePinChainHandler extends MiuraResponseHandler {
    private DefaultTransaction transaction;
    /**
     * Passed unchanged into TransactionDataCommand.
     */
    private boolean onlinePinFlag;
    private GenericOperationSuccessCancelBypassFailureListener<MiuraOnlinePinChainHandler, FileDigests> listener18;

    public MiuraOnlinePinChainHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, boolean onlinePinFlag, GenericOperationSuccessCancelBypassFailureListener<MiuraOnlinePinChainHandler, FileDigests> listener18) {
        super(accessory);
        this.listener18 = listener18;
        this.transaction = transaction;
        this.onlinePinFlag = onlinePinFlag;
    }

    @Override
    public void execute() {
        // The amount text is formatted with the accessory's locale, so the string sent depends on
        // that locale.
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency(), accessory.getLocale());

        String amount = currencyWrapper.formatAmountAndCurrency(transaction.getAmount());
        // The numeric currency code and exponent are sent as decimal text. For example, code 978
        // with exponent 2 becomes "978" and "2".
        String currency = String.format("%d", currencyWrapper.getIsoNumber());
        String exponent = String.format("%d", currencyWrapper.getExponent());
        String aid = null;

        byte[] rawTrack2 = null;

        boolean isEmv = false;
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        // Only NFC_ICC and the two magstripe sources fill aid and rawTrack2. Any other source logs
        // a warning, and the command still goes out with both null and isEmv false.
        switch (source) {
            case NFC_ICC:
                PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(
                        transaction.getPaymentDetails());
                isEmv = true;
                rawTrack2 = paymentDetailsIccWrapper.getIccInformation().getRawMaskedTrack2Equivalent();
                // For ICC the application name goes into the aid argument. For magstripe the
                // scheme name takes that place.
                aid = paymentDetailsIccWrapper.getApplicationName();
                break;
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(
                        transaction.getPaymentDetails());
                isEmv = false;
                rawTrack2 = paymentDetailsMagstripeWrapper.getMagstripeInformation().getRawTrack2();
                aid = paymentDetailsMagstripeWrapper.getSchemeName();
                break;
            default:
                Log.w("MiuraOnlinePINChainHandler", "source doesn't support online pin: " + transaction.getPaymentDetails().getSource());
        }

        MiuraCommand paymentRequest = new TransactionDataCommand(amount, currency, exponent, onlinePinFlag, aid, rawTrack2, isEmv);
        accessory.sendData(paymentRequest.toPacket().serialize());
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (this.listener18 != null) {
            this.listener18.onOperationFailure(this, error);
        }
    }

    @Override
    public void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseOnlinePIN) {
            if (MiuraResponseHandler.isFinished(response)) {
                MiuraResponseOnlinePIN onlinePinResponse = (MiuraResponseOnlinePIN) response;
                // The digests are collected before the data byte is checked, but only the success
                // path hands them to the listener.
                FileDigests fileDigests = new FileDigests();
                fileDigests.setPrimaryDigest(onlinePinResponse.getPrimaryDigest());
                fileDigests.setSecondaryDigest(onlinePinResponse.getSecondaryDigest());
                fileDigests.setTertiaryDigest(onlinePinResponse.getTertiaryDigest());
                fileDigests.setQuaternaryDigest(onlinePinResponse.getQuaternaryDigest());
                // Only data of exactly one byte can select cancel (0x08) or bypass (0x0C). Null
                // data, longer data or any other single byte counts as success with the digests.
                if (onlinePinResponse.getData() != null && onlinePinResponse.getData().length == 1 && onlinePinResponse.getData()[0] == 0x08) { // cancel
                    this.listener18.onOperationCancel(this);
                } else if (onlinePinResponse.getData() != null && onlinePinResponse.getData().length == 1 && onlinePinResponse.getData()[0] == 0x0C) { // bypass
                    this.listener18.onOperationBypass(this);
                } else {
                    this.listener18.onOperationSuccess(this, fileDigests);
                }
            } else {
                // A response that is not finished fails, and fail forwards the error to
                // onOperationFailure when a listener exists.
                failWithAccessoryError();
            }
        }
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseOnlinePIN.class};
    }
}
