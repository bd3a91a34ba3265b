package io.mpos.accessories.components.interaction.moto;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.errors.MposError;

/**
 * Callbacks for: ask for order type listener.
 */
public interface AskForOrderTypeListener {

    void aborted(AbortReason abortReason);

    void failure(MposError error);

    void success(MotoType motoType);
}
