package io.mpos.accessories.miura.obfuscated;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

/**
 * Asks for the handler's work to be cancelled for the given reason.
 */
public interface CancelListener {
    void cancel(MiuraResponseHandler handler, AbstractCardProcessingModule.CancelReason cancelReason);
}
