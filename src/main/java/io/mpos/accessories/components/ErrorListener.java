package io.mpos.accessories.components;

import io.mpos.errors.MposError;

/**
 * Told when an operation of an accessory component fails.
 */
public interface ErrorListener {
    void failure(MposError error);
}
