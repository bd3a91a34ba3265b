/*
 * Callbacks through which the updater reports state, messages, errors and completion.
 */
package tbox.ota;

public interface OtaListener {
	void onStateChanged(final String state);

	void onMessage(final String message);

	void onError(final String error);

	void onFinished();
}
