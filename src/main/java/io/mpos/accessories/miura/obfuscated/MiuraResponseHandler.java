package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;

import java.lang.reflect.Method;

/**
 * Base for handlers that react to MIURA accessory responses. handleResponse converts each raw
 * response through the static wrap methods of the classes a subclass lists, then hands the result,
 * possibly null, to onResponse. The mutable state, result, cancel, fallback and EMV error fields
 * start at NORMAL, RESULT_OK and UNKNOWN. An abort moves the state to AWAITING_TRANSACTION_ABORT,
 * and abortTransaction also fails through the subclass's fail method.
 */
public abstract class MiuraResponseHandler {

    protected final MiuraPaymentAccessory accessory;
    protected final CommandListener listener;

    protected TransactionState2 state;
    protected InteractionResult2 result;
    protected AbstractCardProcessingModule.CancelReason cancelReason;
    protected AbstractCardProcessingModule.FallbackStatus fallbackStatus;
    protected AbstractCardProcessingModule.EmvErrorType emvErrorType;

    public abstract void execute();

    protected MiuraResponseHandler(MiuraPaymentAccessory accessory) {
        // Delegates with a null listener, so subclasses built this way must not assume that
        // listener is set.
        this(accessory, null);
    }

    protected MiuraResponseHandler(MiuraPaymentAccessory accessory, CommandListener listener) {
        this.accessory = accessory;
        this.listener = listener;
        state = TransactionState2.NORMAL;
        result = InteractionResult2.RESULT_OK;
        cancelReason = AbstractCardProcessingModule.CancelReason.UNKNOWN;
        fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        emvErrorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
    }

    /**
     * True for a handler that waits for the reply to its own command; handlers that only listen to
     * unsolicited notices return false.
     */
    public boolean isBlocking() {
        return true;
    }

    public abstract void onResponse(MiuraResponse response);

    public abstract Class<?>[] getWrapperClasses();

    public final void handleResponse(MiuraResponse response) {
        MiuraResponse wrappedResponse = wrapResponse(response);
        onResponse(wrappedResponse);
    }

    // Returns the result of the first wrapper class whose static "wrap" method can be invoked.
    private MiuraResponse wrapResponse(MiuraResponse response) {
        // A null response or an empty wrapper list yields null, which onResponse then receives.
        if (response == null) {
            return null;
        }

        Class<?>[] wrapperClasses = getWrapperClasses();
        if (wrapperClasses.length == 0) {
            return null;
        }

        // Classes are tried in array order. A class without a public static wrap(MiuraResponse),
        // or whose wrap throws, is skipped and the next one is tried. A wrap that returns null
        // ends the search with null.
        for (Class<?> curWrapperClass : wrapperClasses) {
            try {
                Method wrapMethod = curWrapperClass.getMethod("wrap", MiuraResponse.class);
                Object object = wrapMethod.invoke(null, response);
                return (MiuraResponse) object;
            } catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        }

        return null;
    }

    /**
     * True only for a non-null response that reports success.
     */
    protected static boolean isFinished(MiuraResponse response) {
        return response != null && response.isSuccess();
    }

    protected final void failWithAccessoryError() {
        DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
        fail(error);
    }

    protected abstract void fail(DefaultMposError error);

    public void abortTransaction() {
        this.state = TransactionState2.AWAITING_TRANSACTION_ABORT;
        failWithAccessoryError();
    }

    /**
     * Unlike abortTransaction, this only records the pending abort and reports it as accepted; no
     * failure is raised.
     */
    public boolean requestAbort() {
        this.state = TransactionState2.AWAITING_TRANSACTION_ABORT;
        return true;
    }

    public final boolean canWrap(MiuraResponse response) {
        // Runs the full wrap step, so each wrapper's wrap method is invoked again when
        // handleResponse is later called for the same response.
        MiuraResponse wraped = wrapResponse(response);
        return wraped != null;
    }
}
