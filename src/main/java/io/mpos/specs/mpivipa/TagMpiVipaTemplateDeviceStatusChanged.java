/*
 * Maps MPI/VIPA tag E6 to a constructed TLV; the public constructor takes no arguments, hands only
 * the tag to the superclass and adds no items itself.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI/VIPA template 0xE6: Device Status Changed.
 */
public class TagMpiVipaTemplateDeviceStatusChanged extends AbstractMappedConstructedTlv {

    public static final int TAG = 0xE6;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaTemplateDeviceStatusChanged() {
        super(TAG_BYTES);
    }

    @Override
    public String getDescription() {
        return "Device Status Changed";
    }
}
