/*
 * Single callback that delivers a print result to the application.
 */
package app.reader.listener;

import app.printer.result.PrintResult;

public interface SoloPrinterListener {
    public void onSoloPrinterResult(PrintResult result);
}
