package io.mpos.core.common.obfuscated;

/**
 * A process step that may be stopped while it runs; both calls answer instead of throwing.
 */
public interface AbortableStep {
    boolean canBeAborted();

    boolean requestAbort();
}
