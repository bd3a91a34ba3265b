/*
 * Collects numbered pages from response frames, joins them once the last page arrives, and splits
 * the result at each ESC '^' byte pair into chunks. The chunks go as one job to a single-thread
 * executor, so jobs print in submission order. The job sends each chunk through the
 * PrinterCallback and, between chunks, waits for resume() or a 30-second timeout; the latch
 * created for that wait is the state shared between the print thread and callers of resume and
 * isBusy.
 */
package app.device;

import app.reader.protocol.ResponseFrame;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Collects the chunks of a print job and prints them on a single
 * background thread.
 */
public class PrintSpooler
{
    private final ExecutorService executor;
    /**
     * Room for up to 16 pages, indexed by page number minus one.
     */
    private final PrintChunk[] pages;
    private PrinterCallback listener;
    private boolean ready;
    private CountDownLatch latch;

    public PrintSpooler()
    {
        ready = false;
        pages = new PrintChunk[16];
        executor = Executors.newSingleThreadExecutor();
    }

    private void clearPages()
    {
        Arrays.fill(pages, null);
    }

    private void log(String msg)
    {
        Log.d("btPrn", msg);
        if (listener != null) {
            listener.onLog(msg);
        }
    }

    public void resume()
    {
        Log.d("btPrn", "continue print");
        if (latch != null) {
            latch.countDown();
        }
    }

    public boolean flushPages()
    {
        // ready stays true after a flush, so calling this again submits the same pages once more.
        if (pages[0] == null || !ready) {
            return false;
        }
        int total = pages[0].getPageCount();
        int offset = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Pages are joined in number order up to the count carried by page 1, and empty slots
            // are skipped.
            for (int x = 0; x < total; x++) {
                if (pages[x] != null) {
                    bos.write(pages[x].getData());
                }
            }
            byte[] fb = bos.toByteArray();
            PrintJob job = new PrintJob();
            // An ESC (0x1B) followed by 0x5E ends a chunk, and both bytes are dropped; for A B ESC
            // ^ C D E this gives chunk AB here and CDE from the remainder test below.
            for (int i = 1; i < fb.length; i++) {
                if (((fb[i] & 0xFF) == 0x5E) && (fb[(i - 1)] == 0x1B)) {
                    job.addChunk(Arrays.copyOfRange(fb, offset, i - 1));
                    offset = i + 1;
                }
            }
            // A trailing remainder of two bytes or fewer is not printed.
            if ((fb.length - offset) > 2) {
                job.addChunk(Arrays.copyOfRange(fb, offset, fb.length));
            }
            executor.execute(job);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * @return true while a print job waits for the key press between two chunks
     */
    public boolean isBusy()
    {
        return latch != null && latch.getCount() > 0;
    }

    public void setListener(PrinterCallback listener)
    {
        this.listener = listener;
    }

    public void addPage(ResponseFrame response)
    {
        PrintChunk page = response.getPrinterPage();
        if (page == null) {
            return;
        }
        int x = page.getPageNumber();
        // Page 1 starts a new job and clears any pages left from an earlier one.
        if (x == 1) {
            clearPages();
        }
        pages[(x - 1)] = page;
        if (x == page.getPageCount()) {
            ready = true;
            flushPages();
        } else {
            ready = false;
        }
    }

    /**
     * Sends the chunks one after another, waiting for a key press between them.
     */
    private class PrintJob implements Runnable
    {
        private ArrayList batches;

        public void addChunk(byte[] data)
        {
            if (batches == null) {
                batches = new ArrayList();
            }
            batches.add(data);
        }

        @Override
        public void run()
        {
            if (listener == null) {
                return;
            }
            try {
                for (int i = 0; i < batches.size(); i++) {
                    if (listener != null) {
                        listener.sendBytes((byte[]) batches.get(i));
                    }
                    if ((listener != null) && (((i + 1) < batches.size()))) {
                        // The latch is created before the 3-second pause, so a resume() during
                        // that pause already releases the wait.
                        latch = new CountDownLatch(1);
                        Thread.sleep(3000L);
                        Log.d("btPrn", "wait key ENABLE");
                        listener.onPrinterPressKeyToContinue(1);
                        // On timeout the listener is told to cancel; in both cases state 2 ends
                        // the key wait that state 1 began.
                        if (!latch.await(30L, TimeUnit.SECONDS)) {
                            Log.d("btPrn", "wait key TIMEOUT");
                            listener.cancelWait();
                        }
                        Log.d("btPrn", "wait key DISABLE");
                        listener.onPrinterPressKeyToContinue(2);
                    }
                }
            }
            catch (InterruptedException e) {
                log("Drucker: Fehler beim drucken (InterruptedException).");
            }
        }
    }
}
