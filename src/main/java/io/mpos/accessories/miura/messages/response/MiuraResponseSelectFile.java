package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.helper.ByteHelper;

/**
 * The reply to a select file command: the file control template (62) with the file size (80, big
 * endian). A reply without the template does not wrap, so stream and empty replies pass on.
 */
public class MiuraResponseSelectFile extends MiuraResponse {
    private static final byte[] TAG_TEMPLATE = ByteHelper.intToStrippedByteArray(0x62);
    private static final byte[] TAG_FILE_SIZE = ByteHelper.intToStrippedByteArray(0x80);

    private int fileSize;

    private MiuraResponseSelectFile(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        for (byte b : getPrimitiveTlv(TAG_FILE_SIZE).getValue()) {
            fileSize = (fileSize << 8) | (b & 0xFF);
        }
    }

    public static MiuraResponseSelectFile wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseSelectFile(response);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{TAG_TEMPLATE, TAG_FILE_SIZE};
    }

    public final int getFileSize() {
        return fileSize;
    }
}
