package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

import java.util.Arrays;

/**
 * MPI/VIPA template E0: Command Data, the container of the data sent with a command.
 */
public class TagMpiVipaTemplateCommand extends AbstractMappedConstructedTlv {

    public static final int TAG = 0xE0;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaTemplateCommand(TlvObject... items) {
        super(TAG_BYTES);
        addItems(Arrays.asList(items));
    }

    @Override
    public String getDescription() {
        return "Command Data Template";
    }
}
