package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

/**
 * Callbacks for: ask for number listener.
 */
public interface AskForNumberListener {

    void aborted(AbortReason reason);

    void failure(MposError error);

    void skip();

    void success(String input);
}
