/*
 * Builds a command whose data is a template of three TLVs in the order offset, length, mode. The
 * flag goes into P1 as 1 or 0.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class TagTemplateCommand extends MiuraCommand {
    private boolean flag = false;
    private int offset;
    private int length;
    private int mode;

    public TagTemplateCommand(int offset, int length, int mode, boolean bl) {
        // Both limits are 16777215 (0xFFFFFF), the largest value in three bytes. Mode has no range
        // check.
        if (offset > 16777215) {
            throw new IllegalArgumentException("offset must be <= 16777215");
        }
        if (length > 16777215) {
            throw new IllegalArgumentException("length must be <= 16777215");
        }
        this.offset = offset;
        this.length = length;
        this.mode = mode;
        this.flag = bl;
    }

    @Override
    public final ApduCommand buildApduCommand() {
        OffsetTlv offsetTlv = OffsetTlv.of(this.offset);
        OffsetTlv2 lengthTlv = OffsetTlv2.create(this.length);
        TimeoutTlv modeTlv = TimeoutTlv.create(this.mode);
        byte[] data = new TagMpiVipaTemplateCommand(offsetTlv, lengthTlv, modeTlv).serialize();
        // For example, a flag of true with offset 0 sends P1 1 and data holding the offset, length
        // and mode TLVs.
        return MiuraCommand.createCommand((byte) 0, (byte) -41, this.flag ? (byte) 1 : (byte) 0, (byte) 0, data);
    }
}
