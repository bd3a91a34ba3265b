package io.mpos.accessories.displayupdate;

/**
 * What kind of content a display update shows.
 */
public enum DisplayUpdateType {
    TEXT,
    PIN
}
