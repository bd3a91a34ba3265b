/*
 * A shared empty sequence whose only object is INSTANCE. head and tail ignore their count and
 * return that same object, and iteration hands out BlockData.INSTANCE.
 */
package app.functional;

import app.collections.BlockData;

import java.util.Iterator;

final class EmptySelfIterable implements InfoListAdapter, SelfIterable {
    public static final EmptySelfIterable INSTANCE = new EmptySelfIterable();

    private EmptySelfIterable() {
    }

    @Override
    public EmptySelfIterable tail(int i) {
        return INSTANCE;
    }

    @Override
    public EmptySelfIterable head(int i) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return BlockData.INSTANCE;
    }
}
