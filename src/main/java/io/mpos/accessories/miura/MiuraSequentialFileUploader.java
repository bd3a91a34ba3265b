/*
 * Runs a queue of accessory files through the Miura accessory one at a time, each handled by a
 * FileDownloadHandler. enqueueFile adds a name with no payload and rejects duplicates, and
 * uploadCurrentFile starts the handler for the current index. On success the handler is removed
 * and the next file starts, or after the last file the optional listener gets onSuccess(null). On
 * error the handler is removed and the listener, if set, gets the failure.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.obfuscated.CommandListener;
import io.mpos.accessories.miura.obfuscated.FileDownloadHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.util.MultiBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MiuraSequentialFileUploader implements CommandListener {
    private final MiuraPaymentAccessory accessory;
    private int currentIndex;
    private List<AccessoryFile> files;
    private SuccessFailureListener listener;

    private MiuraSequentialFileUploader(MiuraPaymentAccessory miuraPaymentAccessory, SuccessFailureListener successFailureListener) {
        this.files = Collections.synchronizedList(new ArrayList());
        this.accessory = miuraPaymentAccessory;
        this.listener = successFailureListener;
    }

    /**
     * Starts with no listener, so callbacks are skipped until setListener supplies one.
     */
    public MiuraSequentialFileUploader(MiuraPaymentAccessory miuraPaymentAccessory) {
        this(miuraPaymentAccessory, (SuccessFailureListener) null);
    }

    /**
     * Needs a queued file at the current index; otherwise files.get throws
     * IndexOutOfBoundsException.
     */
    public final void uploadCurrentFile() {
        this.files.get(this.currentIndex).getFilename();
        FileDownloadHandler fileDownloadHandler = new FileDownloadHandler(this.accessory, this, this.files.get(this.currentIndex));
        this.accessory.addAndSetupChainHandler(fileDownloadHandler);
    }

    /**
     * Scans the list for an exact filename match and returns null when no queued file has that
     * name.
     */
    public AccessoryFile findFile(String filename) {
        for (AccessoryFile accessoryFile : this.files) {
            if (accessoryFile.getFilename().equals(filename)) {
                return accessoryFile;
            }
        }
        return null;
    }

    @Override
    public void onError(MiuraResponseHandler miuraResponseHandler, MposError mposError) {
        // The index stays where it is, so no later file is started after an error.
        this.accessory.removeChainHandler(miuraResponseHandler);
        if (this.listener != null) {
            this.listener.onFailure(mposError);
        }
    }

    @Override
    public void onSuccess(MiuraResponseHandler miuraResponseHandler) {
        this.files.get(this.currentIndex).getFilename();
        this.accessory.removeChainHandler(miuraResponseHandler);
        this.currentIndex++;
        if (this.currentIndex >= this.files.size()) {
            if (this.listener != null) {
                this.listener.onSuccess((Object) null);
            }
        } else {
            uploadCurrentFile();
        }
    }

    /**
     * Enqueuing a name that is already present throws RuntimeException: adding 'a' and then 'a'
     * again keeps only the first entry.
     */
    public final void enqueueFile(String filename) {
        if (findFile(filename) == null) {
            this.files.add(new AccessoryFile(filename, (MultiBuffer) null));
            return;
        }
        throw new RuntimeException("Attempt to enqueue the same file twice '" + filename + "'");
    }

    public final void setListener(SuccessFailureListener successFailureListener) {
        this.listener = successFailureListener;
    }
}
