package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.helper.ByteHelper;

/**
 * The reply to a P2PE import command. A failed import carries its status word as the import error.
 */
public class MiuraResponseP2PEImport extends MiuraResponse {

    private MiuraResponseP2PEImport(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseP2PEImport wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseP2PEImport(response);
    }

    /**
     * Null when the import succeeded, else the status word as hex digits.
     */
    public final String getImportError() {
        return isSuccess() ? null : ByteHelper.toHexString(getSw1(), getSw2());
    }
}
