/*
 * Stores each merchant's whitelist, together with the time it was put, in a HashMap guarded by the
 * instance lock on every method. get removes and reports null for an entry older than the
 * lifetime, and put always restarts the clock for that merchant.
 */
package io.mpos.shared.cache;

import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds whitelists in memory; an entry counts as cached for the given lifetime after it was put.
 */
public class WhitelistMemoryCache implements WhitelistCache {

    private final long lifetimeMillis;
    private final Map<String, Entry> entries = new HashMap<>();

    public WhitelistMemoryCache(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    @Override
    public synchronized List<BackendWhitelistReaderDTO> get(String merchantIdentifier) {
        Entry entry = entries.get(merchantIdentifier);
        if (entry == null) {
            return null;
        }
        // The test is strictly greater: an entry put at t=1000 with a lifetime of 500 is still
        // returned at t=1500 and removed at t=1501. Expired entries leave the map only when read
        // or cleared.
        if (System.currentTimeMillis() - entry.timestamp > lifetimeMillis) {
            entries.remove(merchantIdentifier);
            return null;
        }
        return entry.whitelist;
    }

    @Override
    public synchronized void put(String merchantIdentifier, List<BackendWhitelistReaderDTO> whitelist) {
        entries.put(merchantIdentifier, new Entry(whitelist, System.currentTimeMillis()));
    }

    @Override
    public synchronized void clear(String merchantIdentifier) {
        entries.remove(merchantIdentifier);
    }

    private static final class Entry {
        final List<BackendWhitelistReaderDTO> whitelist;
        final long timestamp;

        Entry(List<BackendWhitelistReaderDTO> whitelist, long timestamp) {
            this.whitelist = whitelist;
            this.timestamp = timestamp;
        }
    }
}
