/*
 * Turns a received ISO block frame into a response that holds the status word, an unsolicited flag
 * and, when the data field is non-empty, a parsed TLV tree, then offers depth-first lookups over
 * that tree. Subclasses copy a parsed instance through the protected copy constructor, call
 * validate, and then read their fields with getPrimitiveTlv or findTlv. validate relies on the
 * subclass overrides of expectedTags and isUnsolicitedExpected. The single-match lookups throw
 * MiuraResponseException when the tree is absent or the tag is missing. findAllTlv and
 * findKeyValues instead gather every match in pre-order.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagHierarchyHelper;
import io.mpos.specs.iso7816.ApduResponse;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base output representing any response message that was returned from the Miura.
 * <p>
 * This class provides methods to traverse the TLV container (if present)
 * to quickly access the contained data with no further action required.
 */
public class MiuraResponse extends ApduResponse {
    /**
     * Root of the parsed data field; stays null when the data is empty or, in the lenient parser,
     * when decoding fails.
     */
    TlvObject tlv = null;
    /**
     * Set from bit 0x40 of the frame's PCB by both parse methods and carried over by the copy
     * constructor.
     */
    private boolean unsolicited;

    /**
     * Only the static parse methods build fresh instances; subclasses come in through the copy
     * constructor instead.
     */
    private MiuraResponse(byte sw1, byte sw2, byte[] data) {
        super(sw1, sw2, data);
    }

    /**
     * Searches below root depth-first and also requires the match to be a leaf, so callers can
     * read its value directly; a missing tag and a constructed match both raise
     * MiuraResponseException naming the tag in hex.
     */
    final PrimitiveTlv findPrimitiveTlv(TlvObject root, byte[] tagBytes) throws MiuraResponseException {
        TlvObject input = findTlvIn(tagBytes, root);
        if (input == null) {
            throw new MiuraResponseException(this, "Could not find the expected tag=" + ByteHelper.toHexString(tagBytes));
        } else if (! (input instanceof PrimitiveTlv)) {
            throw new MiuraResponseException(this, "The tag if found was not primitive=" + ByteHelper.toHexString(tagBytes));
        } else {
            return (PrimitiveTlv) input;
        }
    }

    protected final PrimitiveTlv getPrimitiveTlv(byte[] tagBytes) throws MiuraResponseException {
        return findPrimitiveTlv(tlv, tagBytes);
    }

    /**
     * Unlike findTlv, keeps searching after a match, including inside matched containers, and
     * returns an empty list when nothing matches.
     */
    final ArrayList<TlvObject> findAllTlv(byte[] tagBytes) {
        ArrayList<TlvObject> result = new ArrayList<>();
        collectTlv(tagBytes, tlv, result);
        return result;
    }

    /**
     * Copies the tlv reference rather than reparsing, so a wrapper built from a generic response
     * works on the same TLV objects.
     */
    protected MiuraResponse(MiuraResponse other) {
        super(other.getSw1(), other.getSw2(), other.getData());
        this.tlv = other.tlv;
        this.unsolicited = other.unsolicited;
    }

    /**
     * Returns the first match in document order, which may be constructed; the transaction
     * wrappers cast it to ConstructedTlv.
     */
    final TlvObject findTlv(byte[] tagBytes) throws MiuraResponseException {
        TlvObject result = findTlvIn(tagBytes, tlv);
        if (result == null) {
            throw new MiuraResponseException(this, "Could not find the expected tag " + ByteHelper.toHexString(tagBytes));
        } else {
            return result;
        }
    }

    /**
     * Null skips the tag check in validate; one entry must match the root itself, while several
     * entries give a container tag followed by tags it must hold.
     */
    protected byte[][] expectedTags() {
        return null;
    }

    /**
     * Validates this response, by checking the unsolicited flag and the hierarchy recursively using the tag bytes.
     * @throws MiuraResponseException when validation failed.
     */
    protected final void validate() throws MiuraResponseException {
        // The flag must agree with the subclass expectation in both directions, so a solicited
        // reply can't be wrapped as a notice and a notice can't be wrapped as a reply.
        if (this.unsolicited && !this.isUnsolicitedExpected()) {
            throw new MiuraResponseException(this, "The response is unsolicited but shouldn't be");
        } else if (!this.unsolicited && this.isUnsolicitedExpected()) {
            throw new MiuraResponseException(this, "The response is not unsolicited but should be");
        } else {
            byte[][] expectedTags = expectedTags();
            if (expectedTags == null) {
                return;
            }

            // Example: the online-authorisation wrapper returns a single template tag, so only the
            // root's tag is compared.
            if (expectedTags.length == 1) {
                if (!TagHierarchyHelper.doesMatch(expectedTags[0], tlv)) {
                    throw new MiuraResponseException(this, "Could not match expected tag bytes (" + ByteHelper.toHexString(expectedTags[0]) + ") with received tag: " + (tlv == null ? "none" : ByteHelper.toHexString(tlv.getTagBytes())));
                }
            } else if (expectedTags.length > 1) {
                // The first entry names the container; the whole array, container included, goes
                // to the hierarchy check.
                byte[] containerTag = expectedTags[0];

                try {
                    if (!TagHierarchyHelper.templateHasAtLeast(containerTag, expectedTags, tlv)) {
                        throw new MiuraResponseException(this, "Could not match hierarchy for template!");
                    }
                } catch (IllegalArgumentException e) {
                    // The helper's argument error is rethrown with the same message, so callers
                    // only handle the one checked exception type.
                    throw new MiuraResponseException(this, e.getLocalizedMessage());
                }
            }

        }
    }

    /**
     * Pre-order search: the node is tested before its children and children left to right, so the
     * first match in document order wins; a null root or tag throws instead of returning null.
     */
    private TlvObject findTlvIn(byte[] tagBytes, TlvObject searchRoot) throws MiuraResponseException {
        if (searchRoot == null) {
            throw new MiuraResponseException(this, "The TLV object must not be null");
        } else if (tagBytes == null) {
            throw new MiuraResponseException(this, "The tagBytes array must not be null");
        } else if (TagHierarchyHelper.doesMatch(tagBytes, searchRoot)) {
            return searchRoot;
        } else {
            if (searchRoot instanceof ConstructedTlv) {
                for (TlvObject item : ((ConstructedTlv) searchRoot).getItems()) {
                    TlvObject result = findTlvIn(tagBytes, item);
                    if (result != null) {
                        return result;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Adds the node before descending, so a matching container precedes any of its matching
     * descendants in the list.
     */
    private void collectTlv(byte[] tagBytes, TlvObject searchRoot, ArrayList<TlvObject> result) {
        if (TagHierarchyHelper.doesMatch(tagBytes, searchRoot)) {
            result.add(searchRoot);
        }

        if (searchRoot instanceof ConstructedTlv) {
            for (TlvObject item : ((ConstructedTlv) searchRoot).getItems()) {
                this.collectTlv(tagBytes, item, result);
            }
        }

    }

    /**
     * Tells whether this kind of response is expected to be flagged as unsolicited.
     */
    protected boolean isUnsolicitedExpected() {
        return false;
    }

    /**
     * Strict parse: any exception thrown by TlvObject.deserialize reaches the caller.
     */
    public static MiuraResponse parseMagic(final IsoBlockFrame fromFrame) {
        final ApduResponse apduPart = ApduResponse.deserialize(fromFrame.getInf());
        final MiuraResponse result = new MiuraResponse(apduPart.getSw1(), apduPart.getSw2(), apduPart.getData());
        // bit 0x40 of the PCB flags an unsolicited message
        result.unsolicited = (fromFrame.getPcb() & 0x40) == 0x40;
        // An absent or empty data field leaves tlv null, so later single-match lookups throw
        // instead of searching.
        if (result.getData() != null && result.getData().length > 0) {
            result.tlv = TlvObject.deserialize(result.getData());
        }

        return result;
    }

    /**
     * Same as parseMagic but swallows the listed decoding exceptions, so the status word and flag
     * stay usable even when tlv ends up null.
     */
    public static MiuraResponse parseMagicIgnoreParseErrors(final IsoBlockFrame fromFrame) {

        final ApduResponse apduPart = ApduResponse.deserialize(fromFrame.getInf());
        final MiuraResponse result = new MiuraResponse(apduPart.getSw1(), apduPart.getSw2(), apduPart.getData());
        // bit 0x40 of the PCB flags an unsolicited message
        result.unsolicited = (fromFrame.getPcb() & 0x40) == 0x40;

        try {
            if (result.getData() != null && result.getData().length > 0) {
                result.tlv = TlvObject.deserialize(result.getData());
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | IllegalStateException | BufferUnderflowException | BufferOverflowException ignored) {
            // parse errors are ignored, the TLV stays unset
        }

        return result;
    }

    /**
     * Reads every constructed item with the given tag as one name/value pair: the DF0D item gives
     * the name as text, the DF7F item the value, as text or, for hexValues, as hex digits. Pairs
     * without a name are skipped; a pair without a value maps to null.
     */
    protected final Map<String, String> findKeyValues(byte[] pairTag, boolean hexValues) {
        // LinkedHashMap keeps pairs in the order found; when a name repeats, the later pair's
        // value replaces the earlier one.
        Map<String, String> result = new LinkedHashMap<>();
        for (TlvObject pair : findAllTlv(pairTag)) {
            if (!(pair instanceof ConstructedTlv)) {
                continue;
            }
            String key = null;
            String value = null;
            for (TlvObject item : ((ConstructedTlv) pair).getItems()) {
                if (!(item instanceof PrimitiveTlv)) {
                    continue;
                }
                byte[] bytes = ((PrimitiveTlv) item).getValue();
                if (item.hasThisTag(KEY_TAG)) {
                    key = new String(bytes, StandardCharsets.ISO_8859_1);
                } else if (item.hasThisTag(VALUE_TAG)) {
                    // ISO-8859-1 maps each byte to exactly one char, so text values never fail to
                    // decode.
                    value = hexValues ? ByteHelper.toHexShortString(bytes) : new String(bytes, StandardCharsets.ISO_8859_1);
                }
            }
            if (key != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Tag numbers held as their significant bytes and matched against pair items with hasThisTag.
     */
    private static final byte[] KEY_TAG = ByteHelper.intToStrippedByteArray(0xDF0D);
    private static final byte[] VALUE_TAG = ByteHelper.intToStrippedByteArray(0xDF7F);

    public final TlvObject getTlv() {
        return tlv;
    }

    public final boolean isUnsolicited() {
        return unsolicited;
    }

    /**
     * A solicited reply answers one command and is consumed by the newest handler that wraps it;
     * an unsolicited notice goes on to every handler that wraps it.
     */
    public final boolean shouldContinueDispatching() {
        return unsolicited;
    }

    public final boolean isSuccess() {
        // 0x9000 is the ISO 7816 status word for normal completion.
        return this.getSWCode() == 0x9000;
    }

    public final boolean isMoreDataAvailable() {
        // Only the exact pair 9F 0F counts; the cast is needed because 0x9F is outside Java's
        // signed byte range.
        return (this.getSw1() == (byte) 0x9F) && (this.getSw2() == 0x0F);
    }

    @Override
    public String toString() {
        return "MiuraResponse{" +
                "statusWord=" + ByteHelper.toHexString(this.getSw1(), this.getSw2()) +
                ", isUnsolicited=" + unsolicited +
                ", tlv=" + tlv +
                '}';
    }
}
