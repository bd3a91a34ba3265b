/*
 * Maps MPI/VIPA tag E4 to a constructed TLV; the public constructor takes no arguments, hands only
 * the one-byte tag to the superclass and adds no items itself.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI/VIPA template 0xE4: Online Authorisation Required.
 */
public class TagMpiVipaTemplateOnlineAuthorisationRequired extends AbstractMappedConstructedTlv {

    public static final int TAG = 0xE4;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaTemplateOnlineAuthorisationRequired() {
        super(TAG_BYTES);
    }

    @Override
    public String getDescription() {
        return "Online Authorisation Required";
    }
}
