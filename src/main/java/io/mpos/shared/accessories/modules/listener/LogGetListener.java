package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of reading the accessory's log: its text, or the error.
 */
public interface LogGetListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, String log);
}
