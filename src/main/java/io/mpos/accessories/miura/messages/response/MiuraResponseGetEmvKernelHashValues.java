package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.KernelHashVersionTlv;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

/**
 * The reply to a get EMV kernel hash command: the kernel hash (DF7F, as hex digits). A reply
 * without it carries an accessory error instead.
 */
public class MiuraResponseGetEmvKernelHashValues extends MiuraResponse {
    private String kernelHash;
    private MposError error;

    private MiuraResponseGetEmvKernelHashValues(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        try {
            this.kernelHash = ByteHelper.toHexShortString(this.getPrimitiveTlv(KernelHashVersionTlv.TAG).getValue());
        } catch (MiuraResponseException e) {
            this.error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, e.getMessage());
        }
    }

    public static MiuraResponseGetEmvKernelHashValues wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetEmvKernelHashValues(response);
    }

    public final String getKernelHash() {
        return kernelHash;
    }

    public final MposError getError() {
        return error;
    }
}
