/*
 * Builds a command with the fixed header bytes EE E0 00 00 and no data; it holds no state.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ResetCommand extends MiuraCommand {

	@Override
	protected final ApduCommand buildApduCommand() {
		return createCommand((byte) 0xEE, (byte) 0xE0, (byte) 0x00, (byte) 0x00);
	}

}
