/*
 * Uploads a batch of files to a Miura payment accessory one after another, with a text progress
 * bar measured in bytes. The add methods queue files, can attach an MD5, and add each file's size
 * to a running byte total. startUpload sets that total on the progress bar and starts a chain
 * handler for the first file. Each handler reports back through onSuccess, which starts the next
 * file or finishes with listener.onSuccess(null). An error instead ends the upload with
 * listener.onFailure.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.obfuscated.CommandListener;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.UploadFileChainHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.util.MultiBuffer;
import io.mpos.specs.helper.ByteHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccessoryFileUploader implements CommandListener {
    private final MiuraPaymentAccessory accessory;
    private String[] additionalFolders;
    private final CacheHelper cacheHelper;
    /**
     * Index into files of the file being uploaded; only onSuccess advances it.
     */
    private int currentIndex;
    private List<AccessoryFile> files;
    private SuccessFailureListener listener;
    private TextProgressBar progressBar;
    /**
     * Sum of the queued payload sizes, or of the estimated decoded sizes of cached files; it
     * becomes the progress bar total.
     */
    private int totalBytes;

    public AccessoryFileUploader(MiuraPaymentAccessory miuraPaymentAccessory, String[] additionalFolders, SuccessFailureListener successFailureListener) {
        this(miuraPaymentAccessory, additionalFolders, successFailureListener, CacheHelper.getInstance());
    }

    private void startFileHandler() {
        UploadFileChainHandler uploadFileChainHandler = new UploadFileChainHandler(this.accessory, this.additionalFolders, this.progressBar, this, this.files.get(this.currentIndex));
        this.accessory.addAndSetupChainHandler(uploadFileChainHandler);
    }

    /**
     * Null content is ignored without notice. Errors while wrapping or adding are logged and
     * passed to listener.onFailure rather than thrown.
     */
    public final void addBinaryFile(String filename, byte[] content, boolean computeMd5) {
        if (content != null) {
            try {
                addFileChecked(new AccessoryFile(filename, MultiBuffer.wrap(content)), computeMd5);
            } catch (Exception e) {
                Log.e("AccessoryFileUploader", "can't add file: " + filename, e);
                this.listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }

    public final void addFile(AccessoryFile accessoryFile) {
        addFileChecked(accessoryFile, true);
    }

    /**
     * Encodes the text as UTF-8 and queues it as a binary file; null text is ignored.
     */
    public final void addTextFile(String filename, String content, boolean computeMd5) {
        if (content != null) {
            try {
                addBinaryFile(filename, content.getBytes("UTF-8"), computeMd5);
            } catch (UnsupportedEncodingException e) {
                Log.e("AccessoryFileUploader", "can't add file: " + filename, e);
                this.listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }

    @Override
    public final void onError(MiuraResponseHandler miuraResponseHandler, MposError mposError) {
        this.files.get(this.currentIndex).getFilename();
        // Ends the upload here: the index is not advanced and no further file is started.
        this.accessory.removeChainHandler(miuraResponseHandler);
        this.listener.onFailure(mposError);
    }

    @Override
    public final void onSuccess(MiuraResponseHandler miuraResponseHandler) {
        this.files.get(this.currentIndex).getFilename();
        this.accessory.removeChainHandler(miuraResponseHandler);
        // Advancing before the size check lets the last file's success end the upload; with 3
        // files, success at index 2 gives 3 >= 3.
        this.currentIndex++;
        if (this.currentIndex >= this.files.size()) {
            this.listener.onSuccess((Object) null);
        } else {
            startFileHandler();
        }
    }

    /**
     * Call this only after every file has been added, since the total is fixed here. With no files
     * queued, files.get(0) throws IndexOutOfBoundsException.
     */
    public final void startUpload() {
        this.progressBar.setTotal(this.totalBytes);
        startFileHandler();
    }

    private AccessoryFileUploader(MiuraPaymentAccessory miuraPaymentAccessory, String[] additionalFolders, SuccessFailureListener successFailureListener, CacheHelper cacheHelper) {
        this.files = Collections.synchronizedList(new ArrayList());
        this.totalBytes = 0;
        this.accessory = miuraPaymentAccessory;
        this.listener = successFailureListener;
        this.additionalFolders = additionalFolders;
        // The bar is sized to the line width of the accessory's display module.
        this.progressBar = new TextProgressBar(miuraPaymentAccessory.getDisplayModule().getLineWidth());
        this.cacheHelper = cacheHelper;
    }

    /**
     * An MD5 is computed only when asked for and when the payload has at least one byte, and it is
     * stored as a hex string. A file without a payload must be in the cache, and its size is
     * estimated from the cached file: 4000 bytes adds 3000. A missing cache file is reported as a
     * failure, and that file is not queued.
     */
    private void addFileChecked(AccessoryFile accessoryFile, boolean computeMd5) {
        try {
            if (computeMd5) {
                MessageDigest instance = MessageDigest.getInstance("MD5");
                if (!(accessoryFile.getPayload() == null || accessoryFile.getPayload().getSize() <= 0)) {
                    accessoryFile.setMD5(ByteHelper.toHexShortString(accessoryFile.getPayload().digest(instance)));
                }
            }
            if (accessoryFile.getPayload() == null) {
                File location = this.cacheHelper.getLocation(accessoryFile.getFilename());
                if (location != null) {
                    this.totalBytes = (int) (((long) this.totalBytes) + FileDigests.estimateDecodedSize(location));
                } else {
                    Log.e("MiuraAccessoryFileUploader", "file does not exist in cache:" + accessoryFile.getFilename());
                    this.listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                    return;
                }
            } else {
                this.totalBytes += accessoryFile.getPayload().getSize();
            }
            this.files.add(accessoryFile);
        } catch (Exception e) {
            Log.e("MiuraAccessoryFileUploader", "can't add file: " + accessoryFile.getFilename(), e);
            this.listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }
}
