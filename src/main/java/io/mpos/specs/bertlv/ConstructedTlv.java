/*
 * Keeps child TLV objects in an ordered, mutable list and encodes them back to back as its own
 * value, which TlvObject.serialize then prefixes with tag and length; TlvObject.deserialize fills
 * instances through addItem when the first tag byte has bit 0x20 set.
 */
package io.mpos.specs.bertlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A TLV object whose value is a sequence of further TLV objects.
 */
public class ConstructedTlv extends TlvObject {

    private final ArrayList<TlvObject> mItems;

    public ConstructedTlv(byte[] tagBytes) {
        super(tagBytes);
        mItems = new ArrayList<>();
    }

    protected ConstructedTlv(byte[] tagBytes, int initialCapacity) {
        super(tagBytes);
        mItems = new ArrayList<>(initialCapacity);
    }

    /**
     * Returns the live list, so changes made through it show up in later serialization.
     */
    public ArrayList<TlvObject> getItems() {
        return mItems;
    }

    public void addItem(TlvObject item) {
        mItems.add(item);
    }

    public void addItems(List<TlvObject> items) {
        mItems.addAll(items);
    }

    @Override
    public boolean isPrimitive() {
        return false;
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    protected byte[] getEncodedValue() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty list gives a zero-length value.
        for (TlvObject item : mItems) {
            byte[] data = item.serialize();
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return super.toString() + "=" + mItems;
    }
}
