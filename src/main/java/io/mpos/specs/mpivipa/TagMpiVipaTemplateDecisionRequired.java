/*
 * Maps MPI/VIPA tag E2 to a constructed TLV; the public constructor hands only the tag to the
 * superclass and adds no items itself.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI/VIPA template 0xE2: Decision Required.
 */
public class TagMpiVipaTemplateDecisionRequired extends AbstractMappedConstructedTlv {

    public static final int TAG = 0xE2;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaTemplateDecisionRequired() {
        super(TAG_BYTES);
    }

    @Override
    public String getDescription() {
        return "Decision Required";
    }
}
