/*
 * Declares a string-keyed disk cache for images: entries are stored from a bitmap or a stream and
 * read back as a File.
 */
package app.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import o1.b_2;

public interface ImageDiskCache {
    boolean putBitmap(String key, Bitmap bitmap) throws IOException;

    boolean putStream(String key, InputStream stream, b_2.a_2 listener) throws IOException;

    File get(String key);
}
