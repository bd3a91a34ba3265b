/*
 * Builds a command with the fixed header bytes D0 01 00 00 and no data; it holds no state.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class InitializeCommand extends MiuraCommand {

	@Override
	 final protected ApduCommand buildApduCommand() {
		return createCommand((byte) 0xD0, (byte) 0x01, (byte) 0x00, (byte) 0x00);
	}

}
