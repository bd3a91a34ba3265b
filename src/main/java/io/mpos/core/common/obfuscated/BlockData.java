package io.mpos.core.common.obfuscated;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.config.DelayConfig;

/**
 * Barcode scanner component of the mock accessory. It offers the scanner type only; no scan runs
 * on it, so it is never busy and abort has nothing to stop.
 */
public class BlockData implements AccessoryComponent {

    public BlockData(MockConfiguration mockConfiguration, MockDelay mockDelay, DelayConfig delayConfig) {
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.BARCODE_SCANNER;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void abort() {
    }
}
