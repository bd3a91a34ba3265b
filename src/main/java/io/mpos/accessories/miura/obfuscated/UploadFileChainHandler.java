/*
 * Uploads a file to the accessory in chunks and shows upload progress on its display. execute
 * selects the file by name. After that, the handler alternates between sending a display update
 * and sending the next chunk, driven by each stream-binary response that carries no data. When the
 * source is exhausted it sends a closing command, and the accessory answers with a digest. That
 * digest is compared with the file's expected MD5 before success is reported. The data comes from
 * a Base64-decoded cached file when the cache has one, and otherwise from the in-memory payload.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.FileDigests;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.TextProgressBar;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.accessories.miura.messages.response.MiuraResponseStreamBinary;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import android.util.Base64;
import android.util.Base64InputStream;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class UploadFileChainHandler extends MiuraResponseHandler {
    private File cachedFile;
    /**
     * Chunk buffer: each upload step reads at most 128 KiB (131072 bytes).
     */
    private byte[] buffer;
    private InputStream inputStream;
    /**
     * Offset of the next chunk, sent in each chunk header; after the last chunk it equals the
     * total bytes uploaded.
     */
    private int bytesSent = 0;
    private long fileSize = 0;
    private AccessoryFile file;
    private String[] lines;
    private TextProgressBar progress;
    private boolean uploadComplete = false;
    /**
     * True after a display update was sent. The next data-less stream response then sends a chunk
     * instead of another display update.
     */
    private boolean awaitingAck;

    public UploadFileChainHandler(MiuraPaymentAccessory accessory,
                                  String[] progressLines,
                                  TextProgressBar progressBar,
                                  CommandListener listener,
                                  AccessoryFile f) {
        super(accessory, listener);
        file = f;
        progress = progressBar;
        lines = progressLines;

        buffer = new byte[128 * 1024];
        cachedFile = CacheHelper.getInstance().getLocation(file.getFilename());
        file.getFilename();
        Objects.toString(cachedFile);
        // A cached copy takes priority over the in-memory payload and is decoded from Base64 while
        // it is read.
        if (cachedFile != null) {
            try {
                inputStream = new Base64InputStream(new BufferedInputStream(new FileInputStream(cachedFile)), Base64.DEFAULT);
                fileSize = cachedFile.length();
            } catch (FileNotFoundException e) {
                Log.e("UploadFileChainHandler", "cached file isn't accessible", e);
                // On this path inputStream stays null, so a later read throws and is reported
                // again through the exception handler in onResponse.
                if (listener != null) {
                    listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "cached file isn't accessible"));
                }
            }
        } else {
            inputStream = new ByteArrayInputStream(file.getPayload().toByteArray());
            fileSize = file.getPayload().getSize();
        }
    }

    @Override
    protected final void fail(final DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final void execute() {
        file.getFilename();

        // Sends the command.
        final MiuraCommand command = new StringParameterCommand(file.getFilename(), false);
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseSelectFile.class, MiuraResponseStreamBinary.class, MiuraResponseEmpty.class};
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        Objects.toString(response);
        final boolean isMiuraResponse = (response instanceof MiuraResponseSelectFile)
                || (response instanceof MiuraResponseStreamBinary)
                || (response instanceof MiuraResponseEmpty);
        // Only the three declared response types are checked; a finished MiuraResponseEmpty has no
        // further effect.
        if (!isFinished(response) && isMiuraResponse) {
            fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            return;
        }

        if (response instanceof MiuraResponseSelectFile) {
            sendDisplayLines();
        } else if (response instanceof MiuraResponseStreamBinary) {
            final MiuraResponseStreamBinary response2 = (MiuraResponseStreamBinary) response;
            final byte[] data = response2.getData();
            if (data == null) {
                if (this.awaitingAck) {
                    this.awaitingAck = false;
                    try {
                        // For the in-memory payload a 300 KiB file is read as 131072, 131072 and
                        // 45056 bytes at offsets 0, 131072 and 262144. The following read returns
                        // -1 and the closing command carries offset 307200 and length 0.
                        int nRead = this.inputStream.read(this.buffer);
                        this.inputStream.available();
                        if (nRead == -1) {
                            this.uploadComplete = true;
                            closeInputStream();
                            // The closing command has a length of zero and its last flag set. The
                            // accessory replies with the digest handled in the data branch below.
                            final MiuraCommand command = new TagTemplateCommand(this.bytesSent, 0, 2550, true);
                            final IsoBlockFrame frame = command.toPacket();
                            this.accessory.sendData(frame.serialize());
                        } else {
                            ByteArrayOutputStream payload = new ByteArrayOutputStream();
                            payload.write(this.buffer, 0, nRead);

                            final MiuraCommand command = new TagTemplateCommand(this.bytesSent, nRead, 2550, false);
                            final IsoBlockFrame frame = command.toPacket();

                            // The header announcing offset and length goes first, followed
                            // directly by the raw chunk bytes.
                            this.accessory.sendData(frame.serialize());
                            this.accessory.sendData(payload.toByteArray());
                            payload.close();

                            // bytesSent and the progress bar advance only after both sends, so the
                            // next header carries the offset that follows this chunk.
                            bytesSent = bytesSent + nRead;

                            progress.advance(nRead);

                        }
                    } catch (Exception e) {
                        closeInputStream();
                        if (listener != null) {
                            Log.e("UploadFileChainHandler", "Can't send file to accessory", e);
                            listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, e.getLocalizedMessage()));
                        }
                    }
                } else {
                    sendDisplayLines();
                }
            } else {
                // A response carrying data is the digest of the uploaded file, compared as a hex
                // string with the expected MD5.
                final String digest = ByteHelper.toHexShortString(data);
                this.file.getMD5();
                closeInputStream();
                // The cached copy is deleted whether or not the digest matches.
                if (cachedFile != null) {
                    Objects.toString(cachedFile);
                    cachedFile.delete();
                }
                // The check is skipped when the file has no expected MD5, so the upload then
                // succeeds on any digest.
                if (this.file.getMD5() != null && !this.file.getMD5().equals(digest)) {
                    Log.e("UploadFileChainHandler",
                            "MD5 mismatch on uploaded file. Expected: " + this.file.getMD5() + ", was: " + digest);
                    if (this.listener != null) {
                        this.listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                    }
                    return;
                }
                if (this.listener != null) {
                    this.file.getFilename();
                    this.listener.onSuccess(this);
                }
            }
        }
    }

    private void closeInputStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("UploadFileChainHandler", "Can't close input stream", e);
            }
        }
    }

    /**
     * Updates the progress display: slot 2 takes the rendered bar and slot 3 the percentage text,
     * so lines needs at least four entries. The lines are centered to the display width and sent
     * as a print command. awaitingAck is set before sending, so the response to this print
     * triggers the next chunk.
     */
    private void sendDisplayLines() {
        int numChars = accessory.getDisplayModule().getLineWidth();
        lines[2] = progress.render();
        lines[3] = progress.getPercentText();

        lines = LocalizationServer.centerArrayLines(lines, numChars);

        boolean supportsUTF8 = accessory.supportsUTF8();
        // Lines are normalized only for accessories that accept UTF-8, and the command's UTF-8
        // flag follows the same check.
        if (supportsUTF8) {
            FileDigests.normalizeStrings(lines);
        }
        final PrintTextCommand command = new PrintTextCommand(lines, false);
        command.setUtf8(supportsUTF8);
        awaitingAck = true;
        accessory.sendData(command.toPacket().serialize());
    }
}
