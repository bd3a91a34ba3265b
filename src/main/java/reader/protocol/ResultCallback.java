/*
 * Receives a byte result through onResult or a CardReaderError through onError.
 */
package reader.protocol;

import cardreader.CardReaderError;

public abstract class ResultCallback {
    public abstract void onError( CardReaderError cardReaderError);

    public abstract void onResult(byte[] bytes);
}
