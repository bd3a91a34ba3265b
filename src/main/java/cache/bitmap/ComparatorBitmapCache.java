/*
 * Wraps another BitmapCache so that storing a bitmap first removes at most one existing key that
 * the comparator reports equal to the new key. Reads, key listing and removals go straight to the
 * wrapped cache.
 */
package cache.bitmap;

import android.graphics.Bitmap;

import cache.BitmapCache;

import java.util.Collection;
import java.util.Comparator;

public class ComparatorBitmapCache implements BitmapCache {

    private final BitmapCache delegate;
    private final Comparator comparator;

    public ComparatorBitmapCache(BitmapCache delegate, Comparator comparator) {
        this.delegate = delegate;
        this.comparator = comparator;
    }

    @Override
    public Collection getKeys() {
        return delegate.getKeys();
    }

    // Drops an existing entry whose key the comparator considers equal before storing.
    @Override
    public boolean put(final String key, Bitmap bitmap) {
        // The key scan and the removal both hold the delegate's monitor, so other code that locks
        // the same object cannot change the keys between the match and the remove.
        synchronized(delegate) {
            String found = null;
            for(Object next : delegate.getKeys()) {
                String k = (String) next;
                // The loop stops at the first match. With a case-insensitive comparator, storing
                // "A.png" while "a.png" is cached removes "a.png" before "A.png" is added.
                if(comparator.compare(key, k) == 0) {
                    found = k;
                    break;
                }
            }
            if(found != null) {
                delegate.remove(found);
            }
        }
        return delegate.put(key, bitmap);
    }

    @Override
    public Bitmap get(String key) {
        return delegate.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return delegate.remove(key);
    }

}
