package io.mpos.internal.mock;

import io.mpos.Mpos;
import io.mpos.mock.MockConfiguration;

/**
 * Gives integrators the mock configuration that the SDK's MOCK mode providers use.
 */
public final class MockConfigurationHolder {

    private MockConfigurationHolder() {
    }

    public static MockConfiguration getConfiguration() {
        return Mpos.getSdkComponent().mockConfiguration();
    }
}
