package io.mpos.accessories.miura.messages;

import io.mpos.specs.iso7816.IsoBlockFrame;

/**
 * A block sent to a Miura reader: the node address of the reader's MPI application and the given
 * PCB around a command APDU.
 */
public class MiuraIsoPacket extends IsoBlockFrame {

    public static final byte NAD_MPI = 0x01;

    public MiuraIsoPacket(byte pcb, byte[] inf) {
        super(NAD_MPI, pcb, inf);
    }
}
