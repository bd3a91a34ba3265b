package io.mpos.core.common.obfuscated;

/**
 * Callbacks for: a yes/no answer, such as the merchant's choice after a signature or an
 * identification prompt.
 */
public interface ResultCallback {
    void onResult(boolean result);
}
