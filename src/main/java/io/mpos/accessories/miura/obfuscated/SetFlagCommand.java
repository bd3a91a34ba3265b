/*
 * Builds a header-only command whose P1 is 0x01 when enabled and 0x00 otherwise. P2 is always
 * 0x00, and it sends no data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class SetFlagCommand extends MiuraCommand {

	private final boolean enabled;

	public SetFlagCommand(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	 final protected ApduCommand buildApduCommand() {
		return createCommand((byte) 0xD0, (byte) 0x62, ((enabled) ? (byte) 0x01
				: (byte) 0x00), (byte) 0x00);
	}

}
