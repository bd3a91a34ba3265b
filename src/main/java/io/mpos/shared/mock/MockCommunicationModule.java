/*
 * connect stores the delegate, waits the short mock delay, sets CONNECTED and then reports
 * success; disconnect does the same with DISCONNECTED, and sendData discards its bytes.
 */
package io.mpos.shared.mock;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

/**
 * The link to the mock accessory: connecting and disconnecting take the short mock delay and
 * always succeed; data sent goes nowhere.
 */
public class MockCommunicationModule extends CommunicationModule {

    private final MockConfiguration mMockConfiguration;
    private final MockDelay mMockDelay;

    public MockCommunicationModule(MockConfiguration mockConfiguration, AccessoryParameters accessoryParameters, MockDelay mockDelay) {
        super(accessoryParameters);
        mMockConfiguration = mockConfiguration;
        mMockDelay = mockDelay;
        // Starting DISCONNECTED means the first connect is a real change of state.
        mConnectionState = AccessoryConnectionState.DISCONNECTED;
    }

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener successFailureListener) {
        // Set before the delay and the state change, so the delegate is already in place when
        // CONNECTED is set.
        setCommunicationDelegate(delegate);
        mMockDelay.waitDelayShort();
        setConnectionState(AccessoryConnectionState.CONNECTED);
        // The listener is optional: with null the state still changes and only the callback is
        // skipped; otherwise onSuccess runs on the calling thread with a null result before
        // connect returns.
        if (successFailureListener != null) {
            successFailureListener.onSuccess(null);
        }
    }

    @Override
    public void disconnect(SuccessFailureListener successFailureListener) {
        mMockDelay.waitDelayShort();
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        if (successFailureListener != null) {
            successFailureListener.onSuccess(null);
        }
    }

    @Override
    public void sendData(byte[] data) {
    }
}
