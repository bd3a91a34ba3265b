package cache;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * A cache of bitmaps by string key.
 */
public interface BitmapCache {
    Collection getKeys();

    /**
     * Stores the bitmap under key; returns whether it was stored.
     */
    boolean put(String key, Bitmap bitmap);

    Bitmap get(String key);

    Bitmap remove(String key);
}
