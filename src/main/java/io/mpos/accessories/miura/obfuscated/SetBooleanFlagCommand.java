/*
 * Builds a command that carries one boolean in P1: 1 for true and 0 for false, with no data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class SetBooleanFlagCommand extends MiuraCommand {
    private final boolean flag;

    public SetBooleanFlagCommand(boolean bl) {
        this.flag = bl;
    }

    @Override
    protected final ApduCommand buildApduCommand() {
        return MiuraCommand.createCommand((byte) -48, (byte) 0, this.flag ? (byte) 1 : (byte) 0, (byte) 0);
    }
}
