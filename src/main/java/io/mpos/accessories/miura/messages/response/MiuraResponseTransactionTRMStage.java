/*
 * Wraps a solicited response whose root TLV is the decision-required template and keeps that
 * template's child items for the caller. wrap runs the private constructor, which validates the
 * solicited flag and root tag before findTlv reads the template. Failures surface as
 * MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;

import java.util.ArrayList;

public class MiuraResponseTransactionTRMStage extends MiuraResponse {

	private ArrayList<TlvObject> items = null;

    private MiuraResponseTransactionTRMStage(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        TlvObject decisionRequiredTemplate = findTlv(TagMpiVipaTemplateDecisionRequired.TAG_BYTES);
        items = ((ConstructedTlv) decisionRequiredTemplate).getItems();
    }

    public static MiuraResponseTransactionTRMStage wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionTRMStage(response);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{TagMpiVipaTemplateDecisionRequired.TAG_BYTES};
    }

    public final ArrayList<TlvObject> getItems() {
        return items;
    }

}
