package io.mpos.core.common.obfuscated;

/**
 * Something running that may be stopped before it ends.
 */
public interface Abortable {
    void abort(AbortCallback callback);

    void abortAsResultOfAccessoryDisconnect();

    boolean canBeAborted();
}
