package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.P2peStatusTlv;

/**
 * The reply to a get P2PE status command: the status byte (DFAE01), bit 0 set once P2PE is
 * initialised, bit 1 once the PIN keys are loaded, bit 2 once the card data (SRED) keys are loaded.
 */
public class MiuraResponseP2PEStatus2 extends MiuraResponse {
    private final State keyState;
    private final State cardState;

    private MiuraResponseP2PEStatus2(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        byte status = P2peStatusTlv.parse(getPrimitiveTlv(P2peStatusTlv.TAG)).getStatus();
        this.keyState = stateOf(status, 0x02);
        this.cardState = stateOf(status, 0x04);
    }

    public static MiuraResponseP2PEStatus2 wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseP2PEStatus2(response);
    }

    private static State stateOf(byte status, int readyBit) {
        if ((status & 0x01) == 0) {
            return State.NOT_INITIALIZED;
        }
        return (status & readyBit) == 0 ? State.AWAITING_KEYS : State.READY;
    }

    public final State getKeyState() {
        return keyState;
    }

    public final State getCardState() {
        return cardState;
    }

    public enum State {
        NOT_INITIALIZED,
        AWAITING_KEYS,
        READY,
        CERTIFICATE_ERROR
    }
}
