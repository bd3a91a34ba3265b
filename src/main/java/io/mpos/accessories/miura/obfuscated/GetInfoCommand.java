/*
 * Builds a command with the fixed header bytes DE C2 01 00 and no data; it holds no state.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class GetInfoCommand extends MiuraCommand {

	@Override
	protected final ApduCommand buildApduCommand() {
		return createCommand((byte) 0xDE, (byte) 0xC2, (byte) 0x01, (byte) 0x00);
	}

}
