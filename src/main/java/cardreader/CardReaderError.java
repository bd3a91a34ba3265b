/*
 * Error kinds for the card reader, each carrying a numeric code exposed through ErrorInfo. Six
 * kinds share code 3 and only INVALID_DEVICE_INFO carries 10, so callers that need the exact cause
 * must compare the constant itself, not the code.
 */
package cardreader;

import app.reader.listener.StringBuilderUtil;

public enum CardReaderError implements ErrorInfo {
    GENERAL_ERROR(3),
    TRANSPORT_ERROR(3),
    TRANSPORT_DISCONNECTED(3),
    TRANSMISSION_ERROR(3),
    NOT_ALLOWED(3),
    INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE(3),
    INVALID_DEVICE_INFO(10);

    public int mErrorCode;


    CardReaderError(int errorCode) {
        this.mErrorCode = errorCode;
    }


    @Override
    public int getErrorCode() {
        return this.mErrorCode;
    }

    @Override
    public String toString() {
        // Renders as, for example, "CardReaderError{Name = NOT_ALLOWED mErrorCode=3}".
        StringBuilder sb = StringBuilderUtil.newBuilder("CardReaderError{Name = ");
        sb.append(name());
        sb.append(" mErrorCode=").append(mErrorCode);
        sb.append('}');
        return sb.toString();
    }
}
