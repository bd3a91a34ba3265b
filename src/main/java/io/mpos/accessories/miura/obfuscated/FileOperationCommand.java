/*
 * Builds a file command whose P1 byte selects the operation through the Operation enum.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class FileOperationCommand extends MiuraCommand {
    private final Operation operation;

    public FileOperationCommand(Operation operation) {
        this.operation = operation;
    }

    @Override
    protected final ApduCommand buildApduCommand() {
        return this.operation.toCommand(this);
    }

    public enum Operation {
        Archive((byte) 0),
        Remove((byte) 1);

        private final byte code;

        Operation(byte code) {
            this.code = code;
        }

        final ApduCommand toCommand(MiuraCommand miuraCommand) {
            // P1 carries the operation code, so Archive builds the command with P1 0 and Remove
            // with P1 1; the passed command is not read.
            return MiuraCommand.createCommand((byte) -48, (byte) -31, this.code, (byte) 0);
        }
    }
}
