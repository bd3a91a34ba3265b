package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

/**
 * Finds tagged objects in a TLV tree.
 */
public final class TagExtractor {

    private TagExtractor() {
    }

    /**
     * @return the first primitive object with the tag, searching the root and then its items depth
     * first, or null
     */
    public static PrimitiveTlv extractFirstPrimitive(byte[] tag, TlvObject root) {
        if (root == null) {
            return null;
        }
        if (root instanceof PrimitiveTlv && TagHierarchyHelper.doesMatch(tag, root)) {
            return (PrimitiveTlv) root;
        }
        if (root instanceof ConstructedTlv) {
            for (TlvObject item : ((ConstructedTlv) root).getItems()) {
                PrimitiveTlv found = extractFirstPrimitive(tag, item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
