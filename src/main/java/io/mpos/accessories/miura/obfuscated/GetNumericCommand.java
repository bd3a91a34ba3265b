/*
 * Has a Miura accessory collect numeric input and reports the entered value, a cancellation or an
 * error to a FileChainListener. Callers configure the request through setLengths, setValue,
 * setAmount and setMasked before execute. execute fills in defaults, formats the preset value and
 * the amount as strings, and sends everything in one SetTransactionDataCommand frame. onResponse
 * turns the MiuraResponseGetNumeric reply into onComplete, onError or onCompleteWith.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetNumeric;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public final class GetNumericCommand extends MiuraResponseHandler {

    private FileChainListener listener;
    private Integer minLength;
    private Integer decimalPlaces;
    private int[] allowedKeys;
    private String prompt;
    private BigDecimal amount;
    private String amountScale;
    private boolean masked;
    private BigDecimal value;

    public GetNumericCommand(final MiuraPaymentAccessory accessory, final int[] allowedKeys, final Locale currentLocale, final FileChainListener listener) {
        super(accessory);
        this.listener = listener;
        this.allowedKeys = allowedKeys;
    }

    @Override
    protected final void fail(final DefaultMposError miuraError) {
        // The listener is called without a null check, so a listener is required.
        this.listener.onError(this, miuraError);
    }

    @Override
    public final void execute() {
        // Unset lengths default to a minimum of 6 and no decimal places; the defaults are written
        // back into the fields, so they persist for later calls of execute.
        if (minLength == null) {
            minLength = 6;
        }
        if (decimalPlaces == null) {
            decimalPlaces = 0;
        }
        int size = decimalPlaces;

        String valueString = null;
        if (value != null) {
            // The preset value is truncated, not rounded, to the decimal places: with 2 places
            // 12.349 becomes "12.34", and with the default 0 it becomes "12".
            BigDecimal bigDecimal = value.setScale(size, RoundingMode.DOWN);
            valueString = bigDecimal.toString();
        }

        String amountString = null;
        // The amount is only sent when prompt, scale and amount are all set; amountScale must
        // parse as an integer or parseInt throws NumberFormatException. A scale of "2" turns 9.999
        // into "9.99".
        if (amountScale != null && prompt != null && amount != null) {
            int scale = Integer.parseInt(amountScale);
            amountString = amount.setScale(scale, RoundingMode.DOWN).toString();
        }

        // Both lengths are narrowed with byteValue, so values above 127 wrap; the flag between
        // amountScale and masked is always passed as true.
        SetTransactionDataCommand setTransactionDataCommand = new SetTransactionDataCommand(minLength.byteValue(), decimalPlaces.byteValue(), valueString, amountString, prompt, amountScale, true, masked, allowedKeys);
        IsoBlockFrame frame = setTransactionDataCommand.toPacket();
        accessory.sendData(frame.serialize());
    }

    public final void setLengths(final Integer minLength, final Integer decimalPlaces) {
        this.minLength = minLength;
        this.decimalPlaces = decimalPlaces;
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseGetNumeric) {
            MiuraResponseGetNumeric responseGetNumeric = (MiuraResponseGetNumeric) response;
            // Cancellation is checked first and reported as completion without a value, ahead of
            // any error the reply carries.
            if (responseGetNumeric.isCancelled()) {
                this.listener.onComplete(this);
            } else if (responseGetNumeric.getError() != null) {
                this.listener.onError(this, responseGetNumeric.getError());
            } else {
                this.listener.onCompleteWith(this, responseGetNumeric.getValue());
            }
        }
    }

    /**
     * Sets a value to be supplied.
     *
     * @param value The value to be supplied. May be null to unset.
     */
    public final void setValue(final BigDecimal value) {
        this.value = value;
    }

    /**
     * Sets the current amount.
     *
     * @param amount      The total amount so far. May be null to unset.
     * @param prompt      A prompt preceding the amount string. May be null.
     * @param amountScale The number of decimal places of the amount.
     */
    public final void setAmount(final BigDecimal amount, final String prompt, final String amountScale) {
        this.amount = amount;
        this.prompt = prompt;
        this.amountScale = amountScale;
    }

    /**
     * Modifies the way numbers are entered.
     *
     * @param masked Whether the input is masked.
     */
    public final void setMasked(final boolean masked) {
        this.masked = masked;
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseGetNumeric.class};
    }

}
