/*
 * Checked exception that keeps the response which failed a lookup or validation; its toString
 * appends that response's description to the message.
 */
package io.mpos.accessories.miura.messages.response;

/**
 * Exception thrown when a {@link MiuraResponse} failed some checks.
 */
public final class MiuraResponseException extends Exception {

    /**
     * Kept so toString can show the status word, flag and TLV of the failing response.
     */
    private final MiuraResponse response;

    public MiuraResponseException(MiuraResponse response, String message) {
        this(response, message, null);
    }

    private MiuraResponseException(final MiuraResponse response, final String message, final Throwable cause) {
        super(message, cause);
        this.response = response;
    }

    @Override
    public final String toString() {
        return this.getLocalizedMessage() + " - response object: " + response.toString();
    }
}
