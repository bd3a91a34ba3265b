package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;

/**
 * Checks tags of TLV objects and of the objects inside templates.
 */
public final class TagHierarchyHelper {

    private TagHierarchyHelper() {
    }

    /**
     * @return whether the object carries the given tag; false for a null object or tag
     */
    public static boolean doesMatch(byte[] tag, TlvObject tlvObject) {
        return tag != null && tlvObject != null && Arrays.equals(tag, tlvObject.getTagBytes());
    }

    /**
     * Checks that the object is a template with the container tag that holds, directly or deeper
     * down, an object for every further tag in expectedTags (expectedTags[0] is the container
     * itself).
     *
     * @throws IllegalArgumentException when no container tag or no object is given
     */
    public static boolean templateHasAtLeast(byte[] containerTag, byte[][] expectedTags, TlvObject tlvObject) {
        if (containerTag == null || expectedTags == null) {
            throw new IllegalArgumentException("The container tag and the expected tags must not be null");
        }
        if (tlvObject == null) {
            throw new IllegalArgumentException("The TLV object must not be null");
        }
        if (!doesMatch(containerTag, tlvObject) || !(tlvObject instanceof ConstructedTlv)) {
            return false;
        }
        for (int i = 1; i < expectedTags.length; i++) {
            if (!contains((ConstructedTlv) tlvObject, expectedTags[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(ConstructedTlv template, byte[] tag) {
        for (TlvObject item : template.getItems()) {
            if (doesMatch(tag, item)) {
                return true;
            }
            if (item instanceof ConstructedTlv && contains((ConstructedTlv) item, tag)) {
                return true;
            }
        }
        return false;
    }
}
