/*
 * Wraps the terminal identification tag built from the given string in a template command and
 * sends it as data. It uses the same header bytes as the authorisation-result command.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class SetTerminalIdCommand extends MiuraCommand {
    private final String terminalId;

    public SetTerminalIdCommand(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    public final ApduCommand buildApduCommand() {
        TagTerminalIdentification tagTerminalIdentification = TagTerminalIdentification.create(this.terminalId);
        return MiuraCommand.createCommand((byte) -34, (byte) -46, (byte) 0, (byte) 0,
                new TagMpiVipaTemplateCommand(tagTerminalIdentification).serialize());
    }
}
