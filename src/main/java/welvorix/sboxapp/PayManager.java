/*
 * Drives card payments and the list dialogs around them, keeping progress in one PaymentSession
 * and announcing each change through the service's handler. A payment moves through
 * prepareTransaction (must be IDLE), requestStartTransaction (launch the activity or signal the
 * fragment), resumePendingStart and startWithActivity (only in REQUEST_FRAGMENT). It then goes
 * through startBonding and the bonding callbacks, and finally startTransaction, whose listener
 * writes status into the session and reports it via sendTransactionStatus. The same JSON entry
 * point opens storno, history and receipt lists as AlertDialogs; their buttons lead to
 * requestStorno and requestReceipt, which send JSON to the service. Every dialog goes through
 * showDialog so a single static reference can dismiss it later.
 */
package welvorix.sboxapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.device.BluetoothHelper2;
import app.device.BondController;
import prefs.PreferenceAccess;

import io.mpos.Mpos;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.DccInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Owns one PaymentSession for its whole life and holds the provider and process of the current
 * payment; setService must be called before the methods that use the service without checking it.
 */
public class PayManager {
    /**
     * Shared with the UI through getState; every path below writes texts and state here and then
     * calls updateActivity so the screen rereads it.
     */
    private final PaymentSession state = new PaymentSession();
    /**
     * Non-null only while a payment runs: set by startTransaction, cleared in onCompleted,
     * onBondDone's failure branch and clearTransaction; abortTransaction and sendSignature do
     * nothing while it is null.
     */
    private TransactionProcess transactionProcess;
    /**
     * Built by startTransaction or onMerchantReceived; sendReceiptEmail needs it and asks the
     * server for merchant data first when it is still null.
     */
    private TransactionProvider transactionProvider = null;
    /**
     * Built once on the first startTransaction and reused by later payments.
     */
    private AccessoryParameters accessoryParameters = null;
    /**
     * Two fixed decimals and no forced leading digit: 12.5 becomes "12.50" and 0.5 becomes ".50".
     */
    private final DecimalFormat amountFormat = new DecimalFormat("#.00");
    /**
     * Static, so dismissDialog reaches the open dialog from any instance. Holds the dialog most
     * recently shown through showDialog and is cleared when that dialog is dismissed.
     */
    private static AlertDialog currentDialog;
    /**
     * Set through setService; updateActivity, onTransactionError and resumePendingStart tolerate
     * null, the other users do not.
     */
    private TerminalService service;

    public PaymentSession getState() {
        return state;
    }

    /**
     * Sends empty message 21 to the service's handler so the UI rereads the session; when the
     * service or its handler is missing, the change is only logged and not shown.
     */
    public void updateActivity() {
        Log.i("PayManager", "updateActivity: PaymentManager.updateActivity");
        if (service != null) {
            Handler handler = service.getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(21);
            } else {
                Log.w("PayManager", "updateActivity: handler is null");
            }
        } else {
            Log.w("PayManager", "updateActivity: mService is null");
        }
    }

    /**
     * Written by onBondDone: IS_PAIRED when bonding reports -1, IS_NOT_PAIRED otherwise.
     */
    public enum PairingState {
        BT_IS_OFF,
        IS_PAIRED,
        IS_NOT_PAIRED
    }

    /**
     * requestAbort only asks the running process to stop; its outcome arrives later through the
     * listener. During BONDING there is no process yet, so bonding itself is cancelled and the
     * session returns straight to IDLE.
     */
    public void abortTransaction() {
        if (transactionProcess != null) {
            transactionProcess.requestAbort();
        }
        if (state.getState() == PaymentSession.PaymentState.BONDING) {
            BondController.INSTANCE.cancelBonding();

            state.setState(PaymentSession.PaymentState.IDLE);
            updateActivity();
        }
    }

    /**
     * When the service has no handler, no activity is up: the session is parked in
     * REQUEST_ACTIVITY and the activity is launched, NEW_TASK being required to start an activity
     * from a service context; resumePendingStart continues once the handler exists. Otherwise
     * message 20 asks the running activity to show the payment fragment. Always returns true.
     */
    public boolean requestStartTransaction() {
        Handler mainHandler = service.getHandler();
        if (mainHandler == null) {
            Log.d("PayManager", "requestStartTransaction: Try to launch activity");
            state.setState(PaymentSession.PaymentState.REQUEST_ACTIVITY);
            Intent intent = new Intent(service, TerminalActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } else {
            Log.d("PayManager", "requestStartTransaction: Switch to payment fragment and start payment");
            state.setState(PaymentSession.PaymentState.REQUEST_FRAGMENT);
            mainHandler.sendEmptyMessage(20);
        }
        return true;
    }

    /**
     * Mails the customer receipt of the transaction whose identifier requestReceipt stored with
     * setDeviceName. Without a provider the address is kept via setTransactionId, the session goes
     * to REQUESTING_MERCHANT and merchant data is requested; onMerchantReceived builds the
     * provider and calls back here with that address.
     */
    public void sendReceiptEmail(String sendTo) {
        if (transactionProvider == null) {
            Log.w("PayManager", "sendReceiptEmail: transactionProvider==null");
            state.setState(PaymentSession.PaymentState.DONE);
            state.setTransactionId(sendTo);
            state.setState(PaymentSession.PaymentState.REQUESTING_MERCHANT);
            updateActivity();
            requestMerchant();
            return;
        }
        String identifier = state.getDeviceName();
        // No identifier means no list entry was chosen, so the session ends with an error text
        // instead of sending.
        if (identifier == null || identifier.isEmpty()) {
            Log.w("PayManager", "sendReceiptEmail: emailReceiptTransactionId missing");
            state.setState(PaymentSession.PaymentState.DONE);
            state.setPrimaryLine("EMail - Fehler");
            state.setSecondaryLine("Erst Transaktion wählen");
            updateActivity();
        } else
            if (sendTo == null || sendTo.isEmpty()) {
                Log.w("PayManager", "sendReceiptEmail: emailAddress missing");
                state.setState(PaymentSession.PaymentState.DONE);
                state.setPrimaryLine("EMail - Beleg");
                state.setSecondaryLine("abgebrochen");
                updateActivity();
            } else {
                Log.d("PayManager", "sendReceiptEmail: sendCustomerReceiptForTransaction...");
                // The result arrives asynchronously in onEmailSent, which updates the session and
                // reports back to the service.
                transactionProvider.getTransactionModule().sendCustomerReceiptForTransaction(identifier, sendTo, (reference, error) ->
                        onEmailSent(identifier, sendTo, reference, error)
                );
            }
    }

    /**
     * Null or empty ids are ignored, and an unchanged id returns early so the stored reader serial
     * survives. A new id is saved and clearMobileId then removes the stored reader serial.
     */
    public void setMobileId(Context context, String mobileId) {
        if (mobileId != null && !mobileId.isEmpty()) {
            SharedPreferences pref = PreferenceAccess.getPreferences(context);
            String old = pref.getString("payment.mobileId", "");
            if (old.equals(mobileId)) {
                return;
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("payment.mobileId", mobileId);
            editor.apply();
            Log.d("PayManager", String.format("setMobileId %s -> %s", old, mobileId));
            clearMobileId(context);
        }
    }

    /**
     * Fills the two display lines from info1 and info2, which read as "" when missing. Only when
     * tdp_state is present does completeWith get status and tdp_state (default "") and tdp_err
     * (default 0); otherwise the session simply ends as DONE.
     */
    public void setReceiptResult(JsonNode request) {
        Log.i("PayManager", "setReceiptResult: ...");
        state.setPrimaryLine(request.path("info1").asText());
        state.setSecondaryLine(request.path("info2").asText());
        if (request.has("tdp_state")) {
            state.completeWith(
                    request.path("status").asText(""),
                    request.path("tdp_state").asText(""),
                    request.path("tdp_err").asInt(0)
            );
        } else {
            state.setState(PaymentSession.PaymentState.DONE);
        };
        updateActivity();
    }

    public void setService(TerminalService service) {
        this.service = service;
    }

    /**
     * Filled by onTransactionError from the server JSON and posted to the handler as the object of
     * message 28.
     */
    public static class TransactionError {
        public int code;
        public String message;
        public int amountCent;
        public int tipAmountCent = 0;
        public int receiptType = -1;

        /**
         * Two lines: "Fehler code: <code>", then the message; the amount fields are not part of
         * the text.
         */
        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "Fehler code: %d\n%s",
                    code,
                    message
            );
        }
    }

    /**
     * Returned by startWithActivity: PENDING when the session is not in REQUEST_FRAGMENT, FAIL for
     * a missing or unknown cmd, OK otherwise.
     */
    public enum Result {
        OK,
        FAIL,
        PENDING
    }

    /**
     * Passed to requestReceipt with the chosen list entry; both cancel paths pass null.
     */
    private enum ReceiptType {
        PRINTER,
        EMAIL
    }

    /**
     * The JSON arrays are parallel: entry i is built from index i of states, types, amounts,
     * currencies and times, so every array must be at least as long as amounts. An empty amounts
     * array ends the session with "Keine Buchung" instead of opening a dialog.
     */
    private Result showHistory(Activity context, PaymentSession state, JsonNode data) {
        JsonNode sResults = data.get("states");
        JsonNode kinds = data.get("types");
        JsonNode amounts = data.get("amounts");
        JsonNode currencies = data.get("currencies");
        JsonNode times = data.get("times");
        if (amounts.isEmpty()) {
            state.setState(PaymentSession.PaymentState.DONE);
            state.setPrimaryLine("Keine Buchung");
            state.setSecondaryLine("im Zeitbereich");
            updateActivity();
            return Result.OK;
        }
        // The lines are cleared before the dialog opens, so nothing behind the list is left over
        // from an earlier run.
        state.setState(PaymentSession.PaymentState.DONE);
        state.setPrimaryLine("");
        state.setSecondaryLine("");
        updateActivity();
        Spanned[] entries = buildEntries(amounts, sResults, kinds, currencies, times);
        // false gives a list with no choice mode, so entries can only be read, not picked.
        ListView listView = createListView(context, entries, false);
        showDialog(new AlertDialog.Builder(context).setTitle("Transaktionen")
                .setPositiveButton("Ok", null).setView(listView).create(), context);
        return Result.OK;
    }

    /**
     * Same parallel arrays as showHistory plus ids, whose element at the chosen index is passed
     * on; all three buttons and cancelling lead to requestReceipt, with null for cancel.
     */
    private Result showReceiptList(Activity context, PaymentSession state, JsonNode data) {
        JsonNode ids = data.get("ids");
        JsonNode sResults = data.get("states");
        JsonNode kinds = data.get("types");
        JsonNode amounts = data.get("amounts");
        JsonNode currencies = data.get("currencies");
        JsonNode times = data.get("times");
        if (amounts.isEmpty()) {
            state.setState(PaymentSession.PaymentState.DONE);
            state.setPrimaryLine("Keine Belege");
            state.setSecondaryLine("im Zeitbereich");
            updateActivity();
            return Result.OK;
        }
        state.setState(PaymentSession.PaymentState.DONE);
        state.setPrimaryLine("");
        state.setSecondaryLine("");
        updateActivity();
        Spanned[] entries = buildEntries(amounts, sResults, kinds, currencies, times);
        ListView listView = createListView(context, entries, true);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Vorgang wählen")
                .setPositiveButton("Drucken", (dialog1, which) ->
                        printReceipt(listView, entries, ids, context, dialog1, which)
                )
                .setNeutralButton("email", (dialog12, which) ->
                        emailReceipt(listView, entries, ids, context, dialog12, which)
                )
                .setNegativeButton(android.R.string.cancel, (dialog13, which) ->
                        onReceiptButtonCancel(dialog13, which)
                )
                .setOnCancelListener(this::onReceiptDialogCancel)
                .setView(listView)
                .create();
        showDialog(dialog, context);
        // This runs after showDialog because the dialog's buttons are looked up from the shown
        // dialog; when the session's status flag is off the email button is hidden, and the null
        // check skips hiding when no button is found.
        if (!state.isStatusFlagSet()) {
            View email = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (email != null) {
                email.setVisibility(View.GONE);
            }
        }
        return Result.OK;
    }

    /**
     * Lists bookings that can be reversed; entry i is "<time> <amount>" built from index i of
     * times, amounts and currencies, and transactions holds the matching ids. The session stays
     * WORKING while the list is open, not DONE.
     */
    private Result showStornoList(Activity context, PaymentSession state, JsonNode data) {
        JsonNode amounts = data.get("amounts");
        JsonNode currencies = data.get("currencies");
        JsonNode times = data.get("times");
        JsonNode transactionIds = data.get("transactions");
        if (amounts.isEmpty()) {
            state.setState(PaymentSession.PaymentState.DONE);
            state.setPrimaryLine("Keine Buchung");
            state.setSecondaryLine("stornierbar");
            updateActivity();
            return Result.OK;
        }
        state.setState(PaymentSession.PaymentState.WORKING);
        state.setPrimaryLine("Buchung für Storno");
        state.setSecondaryLine("auswählen");
        updateActivity();
        Spanned[] entries = new Spanned[amounts.size()];
        for (int i = 0; i < amounts.size(); i++) {
            String formatted;
            formatted = String.format("%s %s", times.get(i).asText(),
                        formatAmount(amounts.get(i).decimalValue(),
                                currencies.get(i).asText()));
            entries[i] = new SpannableString(formatted);
        }
        ListView listView = createListView(context, entries, true);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Buchung wählen")
                .setPositiveButton(android.R.string.ok,
                        (dialog1, which) -> confirmStornoSelection(listView, entries, context,
                                transactionIds, dialog1, which)
                )
                .setNegativeButton(android.R.string.cancel, (dialog12, which) ->
                        onStornoButtonCancel(dialog12, which)
                )
                .setOnCancelListener(this::onStornoDialogCancel)
                .setView(listView)
                .create();
        // A long press picks and confirms an entry in one step, bypassing the OK button; the list
        // dialog is dismissed first so only the confirmation remains.
        listView.setOnItemLongClickListener((parent, view, position, id) ->
                onStornoItemLongClick(dialog, context, transactionIds, entries, parent, view,
                        position, id)
        );
        showDialog(dialog, context);
        return Result.OK;
    }

    /**
     * A single-entry list counts as chosen even if nothing was ticked, since
     * getCheckedItemPosition returns INVALID_POSITION until a row is checked. With more entries
     * and none chosen, the request is treated as cancelled and an error dialog appears.
     */
    private void printReceipt(ListView listView, Spanned[] entries, JsonNode ids, Activity context, DialogInterface dialog1, int which) {
        int selected = listView.getCheckedItemPosition();
        if ((ListView.INVALID_POSITION == selected) && (entries.length == 1)) {
            selected = 0;
        }
        if (ListView.INVALID_POSITION != selected) {
            requestReceipt(ids.get(selected).asText(), ReceiptType.PRINTER);
        } else {
            requestReceipt(null, null);
            showError(context, "Sie müssen einen Vorgang auswählen.");
        }
        Log.d("PayManager", "OK");
    }

    /**
     * Same selection rule as printReceipt; only the ReceiptType passed on differs.
     */
    private void emailReceipt(ListView listView, Spanned[] entries, JsonNode ids, Activity context, DialogInterface dialog1, int which) {
        int selected;
        selected = listView.getCheckedItemPosition();
        if ((ListView.INVALID_POSITION == selected) && (entries.length == 1)) {
            selected = 0;
        }
        if (ListView.INVALID_POSITION != selected) {
            requestReceipt(ids.get(selected).asText(), ReceiptType.EMAIL);
        } else {
            requestReceipt(null, null);
            showError(context, "Sie müssen einen Vorgang auswählen.");
        }
        Log.d("PayManager", "OK");

    }

    /**
     * Both cancel routes end the receipt flow through requestReceipt(null, null), which marks the
     * session DONE as cancelled.
     */
    private void onReceiptButtonCancel(DialogInterface dialog, int which) {
        requestReceipt(null, null);
        Log.d("PayManager", "Button CANCEL");

    }

    private void onReceiptDialogCancel(DialogInterface dialog) {
        requestReceipt(null, null);
        Log.d("PayManager", "Dialog CANCEL");
    }

    /**
     * Negative button and back-cancel end the storno flow the same way.
     */
    private void onStornoButtonCancel(DialogInterface dialog, int which) {
        requestStorno(null);
        Log.d("PayManager", "Button CANCEL");
    }

    private void onStornoDialogCancel(DialogInterface dialog) {
        requestStorno(null);
        Log.d("PayManager", "Dialog CANCEL");
    }

    /**
     * Returning true consumes the long press so it is not also treated as a normal click.
     */
    private boolean onStornoItemLongClick(AlertDialog dialog, Activity context, JsonNode transactionIds, Spanned[] entries, AdapterView<?> parent, View view, int position, long id) {
        if (position != ListView.INVALID_POSITION) {
            dialog.dismiss();
            confirmStorno(context, transactionIds.get(position).asText(), entries[position]);
        }
        return true;
    }

    /**
     * Same single-entry rule as printReceipt; a valid choice opens a second confirmation dialog
     * rather than sending the storno at once.
     */
    private void confirmStornoSelection(ListView listView, Spanned[] entries, Activity context, JsonNode transactionIds, DialogInterface dialog1, int which) {
        int selected;
        selected = listView.getCheckedItemPosition();
        if ((ListView.INVALID_POSITION == selected) && (entries.length == 1)) {
            selected = 0;
        }
        if (ListView.INVALID_POSITION != selected) {
            confirmStorno(context, transactionIds.get(selected).asText(), entries[selected]);
        } else {
            requestStorno(null);
            showError(context, "Sie müssen eine Buchung auswählen, um ein Storno vorzunehmen.");
        }
        Log.d("PayManager", "OK");
    }

    /**
     * Only this path sends a real storno request; every other confirmation outcome passes null.
     */
    private void onStornoConfirmed(String transactionId, DialogInterface dialog1, int which) {
        requestStorno(transactionId);
    }

    private void onStornoConfirmCancel(DialogInterface dialog, int which) {
        requestStorno(null);
    }

    private void onStornoConfirmDialogCancel(DialogInterface dialog) {
        requestStorno(null);
    }

    /**
     * A null error counts as success. Either way the session ends DONE, showing the error info or
     * the success text, and a receiptEmail JSON goes back to the service with the identifier,
     * address and result text.
     */
    private void onEmailSent(final String transactionId, final String emailAddress, final String reference, MposError error) {
        String result;
        String hint;
        if (error == null) {
            result = "OK(null)";
            hint = "Email Versand ok";
        } else {
            result = error.toString();
            hint = error.getInfo();
        }
        state.setState(PaymentSession.PaymentState.DONE);
        state.setPrimaryLine("EMail abgeschlossen");
        state.setSecondaryLine(hint);
        updateActivity();
        Log.d("PayManager", "sendCustomerReceiptForTransaction: " + result);
        ObjectNode returnData = service.getMapper().createObjectNode();
        returnData.put("cmd", "receiptEmail");
        returnData.put("transactionIdentifier", transactionId);
        returnData.put("sendTo", emailAddress);
        returnData.put("payworksResult", result);
        service.sendJson(returnData);
    }

    /**
     * The identity check matters because one dialog often opens another before its own dismissal
     * is delivered, as confirmStorno does after the list closes. Without it, the late dismissal of
     * the old dialog would clear the reference to the new one.
     */
    private static void onDialogDismissed(DialogInterface dialog) {
        if (currentDialog == dialog) {
            currentDialog = null;
        }
    }

    /**
     * Bonding progress only changes the two lines; the session state stays BONDING.
     */
    private void onBondProgress(String header, String message) {
        Log.i("PayManager", "onBondProgress: " + header +
                " " + message);
        state.setPrimaryLine(header);
        state.setSecondaryLine(message);
        updateActivity();
    }

    /**
     * An error code of -1 is the only one that goes on to the payment, using all the arguments
     * startBonding kept. Any other code drops the process, ends the session and reports a
     * COMPLETED status carrying "ERROR" to the service.
     */
    private void onBondDone(Activity context, BigDecimal amount, Currency currency, String merchantId,
                            String merchantSecretKey, ProviderMode providerMode, String customIdentifier,
                            String subject, String readerSerialNo, int errorCode, String message) {
        Log.i("PayManager", "onDialogDone: " + errorCode + " " + message);
        if (errorCode == -1) {
            state.setPairingState(PayManager.PairingState.IS_PAIRED);
            startTransaction(context, amount, currency, merchantId, merchantSecretKey,
                    providerMode, customIdentifier, subject, readerSerialNo);
        } else {
            state.setPairingState(PayManager.PairingState.IS_NOT_PAIRED);
            transactionProcess = null;
            state.setPrimaryLine("");
            state.setSecondaryLine("");
            state.setState(PaymentSession.PaymentState.DONE);
            service.sendTransactionStatus("transactionStatus",
                    PaymentSession.TransactionEvent.COMPLETED,
                    "PAYWORKS_DONE",
                    new String[]{"ERROR"}
            );
            updateActivity();
        }
    }

    /**
     * The type argument does not change the path. With the service's transaction flag set, the
     * identifier is stored via setDeviceName for sendReceiptEmail and the session asks for an
     * email address. Without it, a receiptRequest JSON with the printer availability goes to the
     * server. A null identifier means cancel.
     */
    private void requestReceipt(final String transactionIdentifier, ReceiptType type) {
        if (transactionIdentifier != null) {
            state.setPrimaryLine("Beleg wird");
            state.setSecondaryLine("angefordert");
            if (service.hasTransactionFlag()) {
                state.setDeviceName(transactionIdentifier);
                state.setState(PaymentSession.PaymentState.REQUEST_EMAIL_ADDRESS);
            } else {
                ObjectNode returnData = service.getMapper().createObjectNode();
                returnData.put("cmd", "receiptRequest");
                returnData.put("transactionIdentifier", transactionIdentifier);
                returnData.put("hasPrinter", service.hasPrinter());
                service.sendJson(returnData);
            }
        } else {
            state.setState(PaymentSession.PaymentState.DONE);
            state.setPrimaryLine("Belegdruck");
            state.setSecondaryLine("abgebrochen");
        }
        updateActivity();
    }

    /**
     * A non-null id sends a REQUEST_STORNO status to the service and leaves the state unchanged
     * until onStornoResult arrives; null ends the session as cancelled.
     */
    private void requestStorno(String transactionIdentifier) {
        if (transactionIdentifier != null) {
            state.setPrimaryLine("Buchung wird");
            state.setSecondaryLine("storniert");
            service.sendTransactionStatus("stornoRequest",
                    PaymentSession.TransactionEvent.REQUEST_STORNO,
                    "TRANSACTION",
                    new String[]{transactionIdentifier}
            );
        } else {
            state.setState(PaymentSession.PaymentState.DONE);
            state.setPrimaryLine("Storno");
            state.setSecondaryLine("abgebrochen");
        }
        updateActivity();
    }

    /**
     * Repeats the chosen entry's text in a large-font message so the user sees which booking is
     * reversed; OK, cancel and back all end in requestStorno, with null unless OK was pressed.
     */
    private void confirmStorno(Activity context, final String transactionIdentifier, Spanned theEntry) {
        String dialogMessage = "Buchung\n" + theEntry.toString() + "\nendgültig stornieren?";
        TextView messageText = new TextView(context);
        messageText.setText(dialogMessage);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        showDialog(new AlertDialog.Builder(context)
                        .setTitle("Buchung stornieren")
                        .setView(messageText)
                        .setPositiveButton(android.R.string.ok, (dialog, which) ->
                                onStornoConfirmed(transactionIdentifier, dialog, which)
                        )
                        .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                                onStornoConfirmCancel(dialog, which)
                        )
                        .setOnCancelListener(this::onStornoConfirmDialogCancel)
                        .create(),
                context);
    }

    /**
     * Answered by the service through onMerchantReceived, which only acts while the session is
     * still REQUESTING_MERCHANT.
     */
    private void requestMerchant() {
        ObjectNode returnData = service.getMapper().createObjectNode();
        returnData.put("cmd", "requestMerchant");
        service.sendJson(returnData);
    }

    /**
     * Every dialog of this class goes through here: buttons get 25sp text once shown, dismissal
     * clears currentDialog through onDialogDismissed, and the service is switched off on the
     * activity. The context must be a TerminalActivity, or the cast throws before the dialog is
     * shown.
     */
    public static void showDialog(AlertDialog dialog, Activity context) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // getButton finds nothing until the dialog is shown, so styling happens in onShow;
            // missing buttons are skipped.
            private void styleButton(final int buttonId) {
                final TextView button = dialog.getButton(buttonId);
                if (null != button) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                }
            }

            @Override
            public void onShow(DialogInterface innerDialog) {
                styleButton(DialogInterface.BUTTON_POSITIVE);
                styleButton(DialogInterface.BUTTON_NEGATIVE);
                styleButton(DialogInterface.BUTTON_NEUTRAL);
            }
        });
        dialog.setOnDismissListener((dialog1) -> onDialogDismissed(dialog1));
        ((TerminalActivity) context).setServiceEnabled(false);
        // Set before show so dismissDialog can reach this dialog as soon as it appears, replacing
        // any earlier reference.
        currentDialog = dialog;
        dialog.show();
    }

    /**
     * Nothing happens for a null or empty reader serial; the session then stays in its current
     * state. The serial is written only when absent or different, to avoid needless writes. The
     * session enters BONDING, which abortTransaction checks. The pairing check reports progress to
     * onBondProgress and its result to onBondDone, which receives all payment arguments to start
     * the payment later.
     */
    private void startBonding(final Activity context, final BigDecimal amount,
                              final Currency currency,
                              final String merchantId,
                              final String merchantSecretKey,
                              final ProviderMode providerMode,
                              final String customIdentifier,
                              final String subject,
                              final String readerSerialNo) {
        if (readerSerialNo != null && !readerSerialNo.isEmpty()) {
            // save dev serial in preferences
            SharedPreferences pref = PreferenceAccess.getPreferences(context);
            String keySerial = context.getResources().getString(R.string.preference_serial);
            if (!pref.contains(keySerial) || !pref.getString(keySerial, "").equals(readerSerialNo)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(keySerial, readerSerialNo);
                editor.apply();
            }
            state.setState(PaymentSession.PaymentState.BONDING);
            state.setTdPay(true);
            BluetoothHelper2.INSTANCE.checkMiuraPaired(readerSerialNo, (header, message) ->
                    onBondProgress(header, message),
                    (errorCode, message) -> onBondDone(context, amount, currency, merchantId,
                            merchantSecretKey, providerMode, customIdentifier, subject,
                            readerSerialNo, errorCode, message)
            );
        }
    }

    /**
     * Called only from onBondDone after bonding succeeded. A new provider is built from the
     * merchant data each time, and the amount already includes any tip. The returned process is
     * kept so abort and signature calls can reach it.
     */
    private void startTransaction(final Activity context, final BigDecimal amount, final Currency currency, final String merchantId, final String merchantSecretKey, final ProviderMode providerMode, final String customIdentifier, final String subject, final String readerSerialNo) {
        Log.w("PayManager", "startmPosTransactionBondChecked: isUiThread "
                + (Looper.getMainLooper().isCurrentThread()));

        state.setAmount(amount);
        state.setCurrency(currency);
        // create the transaction provider
        transactionProvider = Mpos.createTransactionProvider(context, providerMode, merchantId,
                merchantSecretKey);

        if (this.accessoryParameters == null)    {
            accessoryParameters = new AccessoryParameters.Builder(AccessoryFamily.MIURA_MPI).bluetooth().build();
        }
        TransactionParameters transactionParams = new TransactionParameters.Builder()
                .charge(amount, currency).subject(subject).customIdentifier(customIdentifier).build();
        state.setTerminalInfo(readerSerialNo);
        state.setState(PaymentSession.PaymentState.WORKING);
        TransactionProcessParameters processParameters = new TransactionProcessParameters.Builder().build();
        this.transactionProcess = transactionProvider.startTransaction(transactionParams,
                accessoryParameters,
                processParameters,
                new TransactionProcessWithRegistrationListener() {
                    @Override
                    public void onCompleted(@NonNull final TransactionProcess transactionProcess, @NonNull final Transaction transaction, @NonNull final TransactionProcessDetails transactionProcessDetails) {
                        Log.d("PayManager", "completed");
                        PayManager.this.transactionProcess = null;
                        state.setState(PaymentSession.PaymentState.DONE);
                        service.sendTransactionStatus("transactionStatus",
                                PaymentSession.TransactionEvent.COMPLETED,
                                "PAYWORKS_DONE",
                                new String[]{transactionProcessDetails.getState().name()}
                        );
                        updateActivity();
                    }

                    @Override
                    public void onStatusChanged(@NonNull final TransactionProcess transactionProcess, @Nullable final Transaction transaction, @NonNull final TransactionProcessDetails transactionProcessDetails) {
                        boolean changed = false;
                        Log.i("PayManager", "onStatusChanged: ");
                        String[] information = transactionProcessDetails.getInformation();
                        if (information.length > 0) {
                            changed = state.setPrimaryLine(information[0]);
                        }
                        if (information.length > 1) {
                            changed |= state.setSecondaryLine(information[1]);
                        }
                        changed |= state.setTdPay(transaction == null || transaction.canBeAborted());
                        if (changed) {
                            service.sendTransactionStatus("transactionStatus",
                                    PaymentSession.TransactionEvent.STATUSINFO,
                                    "DISPLAY",
                                    information);
                            updateActivity();
                            Log.d("PayManager", "status changed: " + Arrays.toString(transactionProcessDetails.getInformation()));
                        } else {
                            Log.w("PayManager", "onStatusChanged called with unchanged Status!");
                        }
                    }

                    @Override
                    public void onRegistered(TransactionProcess transactionProcess, Transaction transaction) {
                        // Sends the transaction identifier to the service as a TRANSACTION_ID
                        // status as soon as it is known, before the payment completes.
                        Log.d("PayManager", "onRegistered: transaction identifier is: " + transaction.getIdentifier());
                        String[] information= {transaction.getIdentifier()};
                        service.sendTransactionStatus("transactionStatus",
                                PaymentSession.TransactionEvent.STATUSINFO,
                                "TRANSACTION_ID",
                                information
                        );
                    }

                    @Override
                    public void onApplicationSelectionRequired(@NonNull TransactionProcess transactionProcess, @Nullable Transaction transaction, @NonNull List<ApplicationInformation> applications) {
                        // No selection is offered: the first application in the list is taken.
                        transactionProcess.continueWithSelectedApplication(applications.get(0));
                    }

                    @Override
                    public void onCheckingSavingsSelectionRequired(@NonNull TransactionProcess transactionProcess, @Nullable Transaction transaction) {

                    }

                    @Override
                    public void onCustomerSignatureRequired(@NonNull TransactionProcess transactionProcess, @NonNull Transaction transaction) {
                        Log.d("PayManager", "signatureRequired...");
                        // Without the service's transaction flag, the customer signs on the paper
                        // receipt. With it, the session switches to the signature screen and the
                        // process waits until sendSignature hands over the captured image.
                        if (!service.hasTransactionFlag()) {
                            transactionProcess.continueWithCustomerSignatureOnReceipt();
                        } else {
                            state.setState(PaymentSession.PaymentState.SIGNATURE_SCREEN_REQUIRED);
                            updateActivity();
                        }
                    }

                    @Override
                    public void onCustomerVerificationRequired(@NonNull TransactionProcess transactionProcess, @NonNull Transaction transaction) {
                        // Continues with false for identity verification instead of asking anyone.
                        transactionProcess.continueWithCustomerIdentityVerified(false);
                    }

                    @Override
                    public void onDccSelectionRequired(@NonNull TransactionProcess transactionProcess, @Nullable Transaction transaction, @NonNull DccInformation dccInformation) {
                        // The offered currency conversion is always declined in favour of the
                        // original amount.
                        transactionProcess.continueDccSelectionWithOriginalAmount();
                    }

                    @Override
                    public void onLanguageSelectionRequired(@NonNull TransactionProcess transactionProcess, @Nullable Transaction transaction, @NonNull List<Locale> locales) {
                        Log.i("PayManager", "onLanguageSelectionRequired: " + locales.toString());
                    }
                });
    }

    /**
     * The currency code is appended without a space, so 12.5 and "EUR" give "12.50EUR". Either
     * argument being null yields an empty string.
     */
    private String formatAmount(BigDecimal amount, String currency) {
        if (amount != null && currency != null) {
            return amountFormat.format(amount) + currency;
        }
        return "";
    }

    /**
     * The multiChoice flag selects the selectable layout and single-choice mode, which
     * getCheckedItemPosition needs to report a row; false leaves the list without a choice mode.
     */
    private ListView createListView(Context context, Spanned[] entries, boolean multiChoice) {

        final ListView listView = new ListView(context);
        final ArrayAdapter adapter;
        if (multiChoice) {
            adapter = new ArrayAdapter<>(context,
                    R.layout.layout_buchungsliste_selectable, android.R.id.text1, entries);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            adapter = new ArrayAdapter<>(context,
                    R.layout.layout_buchungsliste_nonselectable, android.R.id.text1, entries);
        }
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * Builds HTML lines that are rendered as Spanned: "<kind> <result><br><time>", followed by the
     * amount unless it is zero. APPROVED shows a green OK and any other state a red FEHLER. CHARGE
     * becomes Buchung, REFUND a red Storno, and other types are shown as given. Example: CHARGE,
     * APPROVED, "10:15", 12.5, "EUR" gives "Buchung OK", then a line with "10:15 12.50EUR".
     */
    private Spanned[] buildEntries(JsonNode amounts, JsonNode sResults, JsonNode kinds, JsonNode currencies, JsonNode times) {
        String info;
        Spanned[] entries = new Spanned[amounts.size()];
        for (int i = 0; i < amounts.size(); i++) {
            String sResult;
            sResult = sResults.get(i).asText("").equals("APPROVED") ? "<font color=\"green\">OK</font>" : "<font color=\"red\">FEHLER</font>";
            String kind;
            kind = kinds.get(i).asText("");
            switch (kind) {
                case "CHARGE":
                    kind = "Buchung";
                    break;
                case "REFUND":
                    kind = "<font color=\"red\">Storno</font>";
                    break;
                default:
                    kind = kinds.get(i).asText("");
                    break;
            }
            info = String.format("%s %s<br>%s",
                    kind, sResult, times.get(i).asText());
            BigDecimal amount = amounts.get(i).decimalValue();
            // A zero amount is left off so the line ends with the time.
            if (amount.compareTo(BigDecimal.ZERO) != 0) {
                info = String.format("%s %s", info, formatAmount(amount,
                        currencies.get(i).asText()));
            }
            entries[i] = HtmlCompat.fromHtml(info, 0);
        }
        return entries;
    }

    /**
     * Goes through showDialog like every other dialog, so it replaces currentDialog and also needs
     * a TerminalActivity.
     */
    public static void showError(Activity context, String msg) {
        String dialogMessage = msg;
        TextView messageText = new TextView(context);
        messageText.setText(dialogMessage);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        showDialog(new AlertDialog.Builder(context)
                        .setTitle("Fehler !!!")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(messageText)
                        .setPositiveButton(android.R.string.ok,null)
                        .create(),
                context);
    }

    /**
     * Removes the stored reader serial preference, so the next startBonding writes it again.
     */
    public void clearMobileId(Context context) {
        SharedPreferences pref = PreferenceAccess.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(context.getResources().getString(R.string.preference_serial));
        editor.apply();
    }

    /**
     * Passes the signature to the waiting process, the second argument being true; without a
     * running process the signature is dropped.
     */
    public void sendSignature(byte[] sig) {
        if (transactionProcess != null) {
            transactionProcess.continueWithCustomerSignature(sig, true);
        }
    }

    /**
     * Dismissing also triggers onDialogDismissed, which clears currentDialog, so a second call
     * does nothing.
     */
    public void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * Converts the server's error JSON into a TransactionError and posts it as message 28 for the
     * UI thread. Missing fields get defaults: code -123, a German fallback message, zero amounts
     * and receipt type -1. Without a service or handler the error is only logged.
     */
    public void onTransactionError(JsonNode data) {
        if (service == null) {
            Log.w("PayManager", "transactionErrorJson mService is null");
            return;
        }
        Handler mainHandler = service.getHandler();
        if (mainHandler == null) {
            Log.w("PayManager", "transactionErrorJson handler is null");
        } else {
            TransactionError transactionError = new TransactionError();
            transactionError.code = data.path("code").asInt(-123);
            transactionError.message = data.path("msg").asText("unbekannter Fehler beim Payment");
            transactionError.amountCent = data.path("amountCent").asInt(0);
            transactionError.tipAmountCent = data.path("tipAmountCent").asInt(0);
            transactionError.receiptType = data.path("quittungArt").asInt(-1);
            Message.obtain(mainHandler, 28, transactionError).sendToTarget();
        }
    }

    /**
     * Ignored unless the session is still REQUESTING_MERCHANT, so a late or duplicate answer does
     * nothing. providerMode defaults to LIVE and must name a ProviderMode constant, or valueOf
     * throws. With both merchant fields present, the provider is built and sendReceiptEmail
     * retries with the address it parked via setTransactionId.
     */
    public void onMerchantReceived(Context context, JsonNode data) {
        if (state.getState() == PaymentSession.PaymentState.REQUESTING_MERCHANT ) {
            String merchantId = data.path("merchantId").asText(null);
            String merchantKey = data.path("merchantSecretKey").asText(null);
            ProviderMode providerMode = ProviderMode.valueOf(data.path("providerMode").asText("LIVE"));
            if (merchantId != null && merchantKey != null) {
                transactionProvider = Mpos.createTransactionProvider(context, providerMode, merchantId,
                        merchantKey);
                sendReceiptEmail(state.getTransactionId());
            }
        }
    }

    /**
     * Completes a start deferred by requestStartTransaction: once the new activity has provided a
     * handler and the session is still REQUEST_ACTIVITY, it moves to REQUEST_FRAGMENT and sends
     * message 20, just as the direct path does.
     */
    public void resumePendingStart() {
        if (service == null) {
            return;
        }
        Handler mainHandler = service.getHandler();
        if ((mainHandler != null)
                && (state.getState() == PaymentSession.PaymentState.REQUEST_ACTIVITY)) {
            Log.d("PayManager", "checkStartTransactionOnNewActivity: Switch to payment fragment and start payment");
            state.setState(PaymentSession.PaymentState.REQUEST_FRAGMENT);
            mainHandler.sendEmptyMessage(20);
        }
    }

    /**
     * Dispatches the JSON command once the payment fragment is up. charge starts bonding and then
     * the payment; stornoList, historyList and receiptList open their dialogs. Any other state
     * gives PENDING, and a missing or unknown cmd gives FAIL.
     */
    public Result startWithActivity(Activity context, JsonNode request) {
        if (state.getState()
                == PaymentSession.PaymentState.REQUEST_FRAGMENT) {
            final JsonNode jsonCmd = request.get("cmd");
            if (jsonCmd == null) {
                return Result.FAIL;
            }
            final String cmd = jsonCmd.textValue();
            if (cmd.equals("charge")) {
                // Both sums are rounded HALF_UP to cents and then added: betrag 12.345 and tip 1
                // give 12.35 + 1.00 = 13.35. A missing tip reads as a zero decimal, so the amount
                // stays unchanged.
                final BigDecimal amount = request.get("betrag").decimalValue().setScale(2, RoundingMode.HALF_UP);
                final BigDecimal tipAmount = request.path("tip").decimalValue().setScale(2, RoundingMode.HALF_UP);
                final BigDecimal effectiveAmount = (tipAmount != null) ? amount.add(tipAmount) : amount;
                // currency and providerMode must name constants of their enums, or valueOf throws.
                final Currency currency = Currency.valueOf(request.get("currency").textValue());
                final String merchantId = request.get("merchantId").textValue();
                final String merchantSecretKey = request.get("merchantSecretKey").textValue();
                final ProviderMode providerMode = ProviderMode.valueOf(request.get("providerMode").textValue());
                final String customIdentifier = request.get("customIdentifier").textValue();
                final String subject = request.get("subject").textValue();
                String readerSerialNo = request.path("readerSerialNo").asText("");
                startBonding(context,
                        effectiveAmount,
                        currency,
                        merchantId,
                        merchantSecretKey,
                        providerMode,
                        customIdentifier,
                        subject,
                        readerSerialNo
                );
                return Result.OK;
            }
            if (cmd.equals("stornoList")) {
                return showStornoList(context, state, request);
            }
            if (cmd.equals("historyList")) {
                return showHistory(context, state, request);
            }
            if (cmd.equals("receiptList")) {
                return showReceiptList(context, state, request);
            }
        } else {
            Log.d("PayManager", "startJson: invalid state" + state.getState());
            return Result.PENDING;
        }
        return Result.FAIL;
    }

    /**
     * Forgets the transaction process of the last payment; the next payment creates a new one.
     */
    public void clearTransaction() {
        transactionProcess = null;
    }

    /**
     * Puts the session back to IDLE, which clears its texts.
     */
    public void reset() {
        state.setState(PaymentSession.PaymentState.IDLE);
        updateActivity();
    }

    /**
     * The server's answer to a stornoRequest: its status is shown and the session is done.
     */
    public void onStornoResult(String status) {
        state.setPrimaryLine("Storno");
        state.setSecondaryLine(status);
        state.setState(PaymentSession.PaymentState.DONE);
        updateActivity();
    }

    /**
     * resetIfExpired runs before the check, so any reset it performs counts toward it. A payment
     * may only start from IDLE; any other state is logged and refused with false.
     */
    public boolean prepareTransaction() {
        state.resetIfExpired(true);
        if (state.getState() != PaymentSession.PaymentState.IDLE) {
            Log.e("PayManager", "requestStartTransaction invalid State " + state.getState());
            return false;
        }
        return true;
    }
}
