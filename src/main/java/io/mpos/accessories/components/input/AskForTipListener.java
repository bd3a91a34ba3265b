package io.mpos.accessories.components.input;

import io.mpos.errors.MposError;
import java.math.BigDecimal;

/**
 * Callbacks for: ask for tip listener.
 */
public interface AskForTipListener {

    void cancel();

    void failure(MposError error);

    void success(BigDecimal tipAmount);
}
