package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.specs.iso7816.ApduCommand;

/**
 * Base for accessory commands. Subclasses supply the APDU, and toPacket() wraps its serialized
 * bytes for sending.
 */
public abstract class MiuraCommand {

	/**
	 * @return packet
	 */
	public final MiuraIsoPacket toPacket() {
		ApduCommand command = buildApduCommand();

		// The first packet argument is fixed at 0 for every subclass; only the APDU bytes differ.
		MiuraIsoPacket packet = new MiuraIsoPacket((byte) 0, command.serialize());

		return packet;
	}

	/**
	 * Called on every toPacket(), so the packet reflects the command's fields at that moment.
	 */
	protected abstract ApduCommand buildApduCommand();

	/**
	 * 
	 * @param cla CLA
	 * @param ins INS
	 * @param p1 p1
	 * @param p2 p2
	 * @return command
	 */
	protected static ApduCommand createCommand(byte cla, byte ins, byte p1,
			byte p2) {
		return new ApduCommand(cla, ins, p1, p2);
	}

	/**
	 * 
	 * @param cla CLA
	 * @param ins INS
	 * @param p1 p1
	 * @param p2 p2
	 * @param data data
	 * @return command
	 */
	protected static ApduCommand createCommand(byte cla, byte ins, byte p1,
			byte p2, byte[] data) {
		return new ApduCommand(cla, ins, p1, p2, data);
	}

}
