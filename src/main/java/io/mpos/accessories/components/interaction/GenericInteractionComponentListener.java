package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

/**
 * Callbacks for: generic interaction component listener.
 */
public interface GenericInteractionComponentListener {

    void failure(MposError error);

    void success();
}
