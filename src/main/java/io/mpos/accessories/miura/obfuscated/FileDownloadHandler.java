/*
 * Downloads one named file from the accessory in chunks and stores the bytes as the
 * AccessoryFile's payload. execute selects the file by name. The first MiuraResponseSelectFile
 * gives the total size, then requestNextChunk issues ReadBinaryCommand reads. Each
 * MiuraResponseReadBinary is appended to fileData until bytesReceived reaches totalLength.
 * finishDownload then sets the payload and calls the CommandListener's onSuccess. The fields carry
 * the download state between these calls, so one instance serves one download.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReadBinary;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.util.MultiBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FileDownloadHandler extends MiuraResponseHandler {

    private static final String LOG_TAG = "MiuraDownloadFileChainHandler";

    /**
     * True until the select response arrives, and read responses are ignored while it is true.
     * Once it is false, every later response, select or read, is treated as chunk data.
     */
    private boolean firstChunk = true;
    private ByteArrayOutputStream fileData;
    private int bytesReceived;
    /**
     * The byte count from the select response. It sets both the chunk sizes and where the download
     * ends.
     */
    private int totalLength;
    private AccessoryFile file;

    public FileDownloadHandler(MiuraPaymentAccessory accessory, CommandListener listener, AccessoryFile file) {
        super(accessory, listener);
        this.file = file;
    }

    private void requestNextChunk() {
        file.getFilename();
        // A zero-size file goes straight to finishDownload with an empty payload, and no read
        // command is sent.
        if (bytesReceived < totalLength) {
            // Example: a 600-byte file is read as 252 bytes at offset 0, 252 at offset 252, then
            // 96 at offset 504. The offset moves by the bytes actually returned, not by the size
            // requested.
            int chunkSize = totalLength - bytesReceived;
            // the file is read in chunks of at most 252 bytes
            if (chunkSize > 252) {
                chunkSize = 252;
            }
            MiuraCommand command = new ReadBinaryCommand(bytesReceived, chunkSize);
            accessory.sendData(command.toPacket().serialize());
        } else {
            finishDownload();
        }
    }

    private void finishDownload() {
        file.getFilename();
        // fileData exists here because this is reached only after the select response has created
        // it.
        file.setPayload(MultiBuffer.wrap(fileData.toByteArray()));

        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    @Override
    public void execute() {
        file.getFilename();
        MiuraCommand command = new StringParameterCommand(file.getFilename(),true);
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    public void onResponse(MiuraResponse response) {
        boolean select = response instanceof MiuraResponseSelectFile;
        boolean read = response instanceof MiuraResponseReadBinary;

        boolean correct = select || read;
        // An unfinished select or read response reports ACCESSORY_ERROR to the listener. No
        // further chunk is requested, so the download stops.
        if (!isFinished(response) && correct) {
            if (listener != null) {
                listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        } else if (firstChunk && select) {
            MiuraResponseSelectFile selectFile = (MiuraResponseSelectFile) response;
            totalLength = selectFile.getFileSize();
            file.getFilename();
            bytesReceived = 0;
            firstChunk = false;
            // totalLength is the buffer's initial capacity, so the expected bytes fit without the
            // buffer growing.
            fileData = new ByteArrayOutputStream(totalLength);
            requestNextChunk();
        } else if (!firstChunk){
            byte[] readChunk = response.getData();
            try {
                fileData.write(readChunk);
                bytesReceived += readChunk.length;
                requestNextChunk();
            } catch (IOException ioException) {
                Log.e(LOG_TAG, "Can't read chunk", ioException);
                fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }

        }
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[] {MiuraResponseSelectFile.class, MiuraResponseReadBinary.class};
    }

}
