package io.mpos.shared.helper;

import java.io.File;

/**
 * Finds files kept in the SDK's cache folder (accessory update files stored base64 encoded, by
 * name).
 */
public final class CacheHelper {

    private static final CacheHelper INSTANCE = new CacheHelper(new File(System.getProperty("java.io.tmpdir"), "mpos-cache"));

    private final File directory;

    private CacheHelper(File directory) {
        this.directory = directory;
    }

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return the cached file with this name, or null when the cache holds none
     */
    public File getLocation(String filename) {
        File file = new File(directory, filename);
        return file.isFile() ? file : null;
    }
}
