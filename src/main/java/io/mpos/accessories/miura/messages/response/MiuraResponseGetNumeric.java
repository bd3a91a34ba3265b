package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.NumericDataTlv;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

/**
 * The reply to a get numeric data command: the entered digits (DFA208) on success, status 9F41
 * when the user cancelled, and any other failure as an accessory error.
 */
public class MiuraResponseGetNumeric extends MiuraResponse {
    private String value;
    private DefaultMposError error;

    private MiuraResponseGetNumeric(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        if (isSuccess()) {
            try {
                this.value = NumericDataTlv.fromTlv(this.getPrimitiveTlv(NumericDataTlv.TAG)).getValueAsString();
            } catch (MiuraResponseException e) {
                // a success without the digits is an accessory error as well
                this.error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, e.getMessage());
            }
        } else if (!isCancelled()) {
            this.error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
        }
    }

    public static MiuraResponseGetNumeric wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetNumeric(response);
    }

    public final boolean isCancelled() {
        return getSw1() == (byte) 0x9F && getSw2() == 0x41;
    }

    public final DefaultMposError getError() {
        return error;
    }

    public final String getValue() {
        return value;
    }
}
