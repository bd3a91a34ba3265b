package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;

/**
 * The reply to an online PIN command. A single data byte tells of cancel (08) or bypass (0C);
 * otherwise the response template's items, in order, give the primary to quaternary digests (PIN
 * block, key serial number, ...). Digests the device did not send read as null.
 */
public class MiuraResponseOnlinePIN extends MiuraResponse {
    private final ArrayList<byte[]> digests = new ArrayList<>();

    private MiuraResponseOnlinePIN(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        if (getTlv() instanceof ConstructedTlv) {
            for (TlvObject item : ((ConstructedTlv) getTlv()).getItems()) {
                if (item instanceof PrimitiveTlv) {
                    digests.add(((PrimitiveTlv) item).getValue());
                }
            }
        }
    }

    public static MiuraResponseOnlinePIN wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseOnlinePIN(response);
    }

    private byte[] digest(int index) {
        return index < digests.size() ? digests.get(index) : null;
    }

    public final byte[] getPrimaryDigest() {
        return digest(0);
    }

    public final byte[] getSecondaryDigest() {
        return digest(1);
    }

    public final byte[] getTertiaryDigest() {
        return digest(2);
    }

    public final byte[] getQuaternaryDigest() {
        return digest(3);
    }
}
