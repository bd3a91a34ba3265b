package io.mpos.specs.bertlv;

import io.mpos.specs.emv.TagCvmCapabilityCvmRequired;
import io.mpos.specs.emv.TagCvmCapabilityNoCvmRequired;
import io.mpos.specs.helper.TagHierarchyHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The {@link TLVHelper} provides functions to search, (de)serialize and strip {@link TlvObject}s.
 */
public class TLVHelper {


	/**
	 * Tags that stripPrivateTagsAndRetainProvided always adds back, even when the caller passes an
	 * empty retain list.
	 */
	public final static List<byte[]> GLOBALLY_RETAINED_TAGS = Arrays.asList(TagCvmCapabilityCvmRequired.TAG_BYTES, TagCvmCapabilityNoCvmRequired.TAG_BYTES);


    /**
     * Finds a {@link PrimitiveTlv} that is tagged with provided tag behind a list of {@link TlvObject}. This
     * method will move recursively into {@link ConstructedTlv} and returns the first item found. It will, however, stop getting
     * deeper in the tree if it has found a constructed tag matching the tag that shall be searched for. It is assumed that the
     * searched for object is not any deeper in the tree.
     *
     * @param tag          the tag to be searched for
     * @param tlvObjectsList list of objects to be searched for embedded data
     * @return the first item (primitive) found matching the tag
     */
    public static PrimitiveTlv findFirstPrimitiveItemInArray(byte[] tag, List<TlvObject> tlvObjectsList) {
        return findFirstPrimitiveItemInArray(tag, tlvObjectsList.toArray(new TlvObject[tlvObjectsList.size()]));
    }

    public static TlvObject[] stripAllPrivateTags(List<TlvObject> tlvObjectList) {
        return stripAllPrivateTags(tlvObjectList.toArray(new TlvObject[0]));
    }


	/**
	 * Search runs in array order, so an earlier match wins. A constructed item whose own tag
	 * matches ends the search with null, and later items are not checked, because the tag is
	 * assumed not to occur deeper.
	 */
	public static PrimitiveTlv findFirstPrimitiveItemInArray(byte[] tag, TlvObject[] tlvObjects) {
		if (tlvObjects == null){
			return null;
		}
		for (TlvObject item : tlvObjects){
			if (item.isPrimitive()){
				if (TagHierarchyHelper.doesMatch(tag, item)){
					return (PrimitiveTlv) item;
				}
			}	else if (item.isConstructed()){
				if (TagHierarchyHelper.doesMatch(tag, item)){
					return null;
				}
				else{
					TlvObject found = findFirstInternal(tag, item);
					if (found != null && found.isPrimitive()) {
						return (PrimitiveTlv) found;
					}
				}
			}
		}
		return null;
	}

	public static TlvObject[] stripAllPrivateTags(TlvObject[] tlvObjectsArray) {
		return stripPrivateTagsAndRetainProvided(tlvObjectsArray, Collections.<byte[]>emptyList());
	}

	/**
	 * This method will strip all private tags from the input array of tlv objects. It will keep private tags listed in the list
	 * retainTags as well as globally tags within GLOBALLY_RETAINED_TAGS.
	 * @param tlvObjectsArray the input data structure
	 * @param retainTags arbitrary tags that shall be retained
	 * @return a new array containing all non-private tags and all retained tags depending on the specified rules
	 */
	public static TlvObject[] stripPrivateTagsAndRetainProvided(TlvObject[] tlvObjectsArray, List<byte[]> retainTags) {

		// Class 0x03 is the BER private class, so this drops every top-level item tagged private.
		TlvObject[] nonPrivateTagsArray = stripAllTagsWithClass(tlvObjectsArray, (byte) 0x03);

		ArrayList<TlvObject> nonPrivteTagsList = new ArrayList<>(Arrays.asList(nonPrivateTagsArray));

		// concat globally and locally retained tags
		Set<byte[]> retainTagsSet = new HashSet<>(retainTags);
		retainTagsSet.addAll(GLOBALLY_RETAINED_TAGS);
		Set<ByteBuffer> seenRetainTags = new HashSet<>();

		// Retained tags are looked up in the original array, since the stripped array no longer
		// holds them. A match nested inside a constructed item adds its whole top-level container,
		// appended after the kept items.
		for(byte[] retainTag : retainTagsSet) {

			if (!seenRetainTags.add(ByteBuffer.wrap(retainTag))) {
				continue;
			}

			TlvObject retainTlvObject = findFirstItemInArray(retainTag, tlvObjectsArray);

			if(retainTlvObject != null) {
				nonPrivteTagsList.add(retainTlvObject);
			}

		}

		return nonPrivteTagsList.toArray(new TlvObject[0]);

	}

	/**
	 * Keeps the input order and filters only the top level. Nested items of any class stay inside
	 * their containers.
	 */
	private static TlvObject[] stripAllTagsWithClass(TlvObject[] tlvObjectsArray, byte tagClass) {

		ArrayList<TlvObject> nonPrivteTagsList = new ArrayList<>();

		for(TlvObject tlvObject : tlvObjectsArray) {
			if(tlvObject.getCla() != tagClass) {
				nonPrivteTagsList.add(tlvObject);
			}
		}

		return nonPrivteTagsList.toArray(new TlvObject[0]);

	}

    /**
     * True only for a non-null object whose value has at least one byte.
     */
    public static boolean isTlvNotNullAndContainsValue(PrimitiveTlv primitiveTlv) {
        if (primitiveTlv == null) {
            return false;
        }
        if (primitiveTlv.getValue() == null) {
            return false;
        }
        if (primitiveTlv.getValue().length == 0) {
            return false;
        }

        return true;
    }

    /**
     * Null input gives null here, while deserializeTlvObjects gives an empty list.
     */
    public static TlvObject[] deserializeFlatTlvObjects(byte[] tlvs){
		if (tlvs == null){
			return null;
		}
		else{
			return TLVHelper.deserializeTlvObjects(tlvs).toArray(new TlvObject[0]);
		}
	}

	/**
	 * Reads consecutive top-level objects until the buffer is used up or deserialize returns null.
	 * Objects parsed before that null are kept. The do-while calls deserialize once even for an
	 * empty array.
	 */
	public static List<TlvObject> deserializeTlvObjects(byte[] tlvs){
		List<TlvObject> result = new LinkedList<TlvObject>();
		if (tlvs == null){
			return result;
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(tlvs);
		TlvObject tlvObject;
		do {
			tlvObject = TlvObject.deserialize(byteBuffer);
			if (tlvObject == null){
				break;
			}
			result.add(tlvObject);
		} while (byteBuffer.remaining() > 0);
		return result;
	}

	/**
	 *
	 * @param searchedForTag tag to be searched for in a tree
	 * @param tlvObject any object to be searched for tag. If is {@link ConstructedTlv} contained TlvObjects may match
	 * @return the found object or null
	 */
	private static TlvObject findFirstInternal(byte[] searchedForTag, TlvObject tlvObject) {
		if (tlvObject == null){
			return null;
		}
		if (searchedForTag == null){
			return null;
		}
		if (TagHierarchyHelper.doesMatch(searchedForTag, tlvObject)){
			return tlvObject;
		}
		if (tlvObject instanceof ConstructedTlv){
			ConstructedTlv constructedTlv = (ConstructedTlv)tlvObject;
			for (TlvObject tlv : constructedTlv.getItems()){
				TlvObject result = findFirstInternal(searchedForTag, tlv);
				if (result != null){
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * Finds the first Tlv item with the correct tag on the first level of a tlv object
	 *
	 * @param searchedForTag the tag to be *top level* searched for
	 * @param tlvObjects the list to be searched on the first level
	 * @return the first *top level* object found
	 */
	public static  TlvObject findFirstItemInArray(byte[] searchedForTag, TlvObject[] tlvObjects) {
		if (tlvObjects == null){
			return null;
		}
		for (TlvObject tlvObject : tlvObjects){
			if (TagHierarchyHelper.doesMatch(searchedForTag, tlvObject)){
				return tlvObject;
			}
			else if (!tlvObject.isPrimitive() && tlvObject.isConstructed()){
				if (findFirstInternal(searchedForTag, tlvObject) != null){
					return tlvObject;
				}
			}
		}
		return null;
	}

    /**
     * Builds a new array one longer and leaves the input unchanged. For example, length 3 becomes
     * 4, with tlvObject at index 3.
     */
    public static  TlvObject[] getExtendedWithTlvObject(TlvObject[] tlvObjectArray, TlvObject tlvObject){
		TlvObject[] result = new TlvObject[tlvObjectArray.length + 1];
		System.arraycopy(tlvObjectArray, 0, result, 0, tlvObjectArray.length);
		result[tlvObjectArray.length] = tlvObject;
		return result;
	}

	public static String prettyPrint(TlvObject[] tlvObjects){
        StringBuilder stringBuilder = new StringBuilder();
        internalPrettyPrint(stringBuilder, tlvObjects);
        return stringBuilder.toString();
    }

    /**
     * "<null>" and "<empty>" keep a null array distinct from a zero-length one. An item that is
     * neither primitive nor constructed adds only its separator.
     */
    public static void internalPrettyPrint(StringBuilder stringBuilder, TlvObject[] tlvObjects) {
        if (tlvObjects == null){
            stringBuilder.append("<null>");
            return;
        }
        if (tlvObjects.length == 0){
            stringBuilder.append("<empty>");
            return;
        }
        stringBuilder.append('{');
        for (int i=0; i<tlvObjects.length; i++){
            TlvObject tlvObject = tlvObjects[i];
            if (i>0){
                stringBuilder.append(", ");
            }
            if (tlvObject instanceof PrimitiveTlv) {
                stringBuilder.append(tlvObject.toString());
            }
            if (tlvObject instanceof ConstructedTlv){
                stringBuilder.append(tlvObject.toString());
            }
        }
        stringBuilder.append('}');
    }

	/**
	 * Null or empty input gives null, not an empty array. A failed write also gives null.
	 */
	public static byte[] serializeFlatTlvObjects(TlvObject[] tlvObjects){
		if (tlvObjects == null || tlvObjects.length == 0){
			return null;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		for (TlvObject tlvObject : tlvObjects){
			byte[] data = tlvObject.serialize();
			try {
				byteArrayOutputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return byteArrayOutputStream.toByteArray();
	}
}
