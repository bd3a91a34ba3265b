package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Base of the typed constructed objects (templates); each subclass names its tag and describes
 * itself.
 */
public abstract class AbstractMappedConstructedTlv extends ConstructedTlv {

    protected AbstractMappedConstructedTlv(byte[] tagBytes) {
        super(tagBytes);
    }

    /**
     * @param tag             the tag as a number, e.g. 0xE1
     * @param initialCapacity how many items to make room for
     */
    protected AbstractMappedConstructedTlv(int tag, int initialCapacity) {
        super(ByteHelper.intToStrippedByteArray(tag), initialCapacity);
    }

    @Override
    public abstract String getDescription();
}
