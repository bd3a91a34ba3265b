/*
 * Builds a header-only command that sends the given index byte unchanged as P1, with P2 always
 * 0x00.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class SetIndexCommand extends MiuraCommand {

	private final byte index;

	public SetIndexCommand(byte index) {
		this.index = index;
	}

	@Override
	 final protected ApduCommand buildApduCommand() {
		return createCommand((byte) 0xD0, (byte) 0x60, index, (byte) 0x00);
	}

}
