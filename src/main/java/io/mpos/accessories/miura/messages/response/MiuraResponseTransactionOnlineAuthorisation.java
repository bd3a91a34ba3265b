/*
 * Wraps a solicited response whose root TLV is the online-authorisation-required template and
 * keeps that template's child items for the caller. The private constructor calls validate before
 * findTlv, so the root tag and the solicited flag are checked first and findTlv then returns the
 * root itself. Any failure surfaces from wrap as MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateOnlineAuthorisationRequired;

import java.util.ArrayList;

public class MiuraResponseTransactionOnlineAuthorisation extends MiuraResponse {

	private ArrayList<TlvObject> items = null;

    private MiuraResponseTransactionOnlineAuthorisation(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        TlvObject templateProcessingRequired = findTlv(TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES);
        items = ((ConstructedTlv) templateProcessingRequired).getItems();
    }

    public static MiuraResponseTransactionOnlineAuthorisation wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionOnlineAuthorisation(response);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES};
    }

    public final ArrayList<TlvObject> getItems() {
        return items;
    }

}
