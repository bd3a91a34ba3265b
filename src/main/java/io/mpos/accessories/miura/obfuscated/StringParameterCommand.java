/*
 * Builds a command whose data is the text encoded as Windows-1252.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class StringParameterCommand extends MiuraCommand {
    private final String text;
    private final boolean flag;

    public StringParameterCommand(String text, boolean bl) {
        this.text = text;
        this.flag = bl;
    }

    @Override
    protected final ApduCommand buildApduCommand() {
        byte[] byArray = EnDecodeHelper.toWindowsCP1252(this.text);
        // P1 is inverted from the flag: false sends 1 and true sends 0.
        return MiuraCommand.createCommand((byte) 0, (byte) -92, !this.flag ? (byte) 1 : (byte) 0, (byte) 0, byArray);
    }
}
