/*
 * Builds a date/time command. The no-argument constructor gives a bare command without data. The
 * Date constructor adds the transaction date and time tags, wrapped in one template, as data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

public final class SetDateTimeCommand extends MiuraCommand {
    private Date dateTime = null;

    public SetDateTimeCommand() {
    }

    public SetDateTimeCommand(Date date) {
        // Null is rejected here, so the bare form is only reachable through the no-argument
        // constructor.
        if (date == null) {
            throw new IllegalArgumentException("dateTime must not be 'null' as argument to this constructor.");
        }
        this.dateTime = date;
    }

    @Override
    protected final ApduCommand buildApduCommand() {
        Date dateTime = this.dateTime;
        // The header bytes are the same in both forms; only the presence of data differs.
        if (dateTime == null) {
            return MiuraCommand.createCommand((byte) -48, (byte) 16, (byte) 0, (byte) 0);
        }
        TagTransactionDate date = TagTransactionDate.create(dateTime);
        TagTransactionTime time = TagTransactionTime.create(this.dateTime);
        return MiuraCommand.createCommand((byte) -48, (byte) 16, (byte) 0, (byte) 0, new TagMpiVipaTemplateCommand(date, time).serialize());
    }
}
