package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;

/**
 * The end of a transaction in the Transaction Approved template (E3); gives the template's items.
 */
public class MiuraResponseTransactionApproved extends MiuraResponse {
    private static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xE3);

    private final ArrayList<TlvObject> items;

    private MiuraResponseTransactionApproved(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        // validate() has matched the root, so the template is the root itself.
        this.items = ((ConstructedTlv) findTlv(TAG)).getItems();
    }

    public static MiuraResponseTransactionApproved wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionApproved(response);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{TAG};
    }

    public final ArrayList<TlvObject> getItems() {
        return items;
    }
}
