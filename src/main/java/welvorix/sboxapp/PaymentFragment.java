/*
 * Drives a card-payment screen: seven buttons, an options menu and several dialogs, all built on
 * the PaymentSession and service held by the host TerminalActivity. Each button click goes through
 * handleButtonClick. Except for Cancel, it first passes prepareTerminalForPayment, which checks
 * the terminal and session state. The click then goes either to SumupSupport or to the terminal
 * service. The payment buttons run a permission check and then open an entry dialog whose listener
 * starts the transaction. updateState redraws buttons and status lines from the session state,
 * launches the signature screen or the e-mail dialog, and replays a signature result that arrived
 * while the service was missing. terminalActivity is set in onAttach and cleared in onDetach, so
 * nearly every method checks it and its service for null first.
 */
package welvorix.sboxapp;

import app.device.BluetoothHelper2;
import app.device.ConfigStore;
import app.device.HexFrame;
import app.device.OperatingMode;
import app.device.PermissionHelper;
import app.device.ShortCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.device2.PrinterSupport;
import app.device2.SumupSupport;

import com.fasterxml.jackson.databind.JsonNode;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.HashMap;

import welvorix.sboxapp.signature.SignatureActivity;

public class PaymentFragment extends Fragment {

    /**
     * Set in onAttach by casting the host activity and cleared in onDetach. Its service field can
     * also be null, so both are checked before use.
     */
    private TerminalActivity terminalActivity;
    private Button cancelButton;
    private Button historyButton;
    private Button receiptButton;
    private Button refundButton;
    private Button paymentButton;
    private Button printButton;
    private Button appPaymentButton;

    /**
     * Starts as true and is overwritten only by applyTerminalStatus from key 4352. It decides
     * whether a stopped chassis blocks requests, whether the receipt button is enabled, and
     * whether the print button is shown at all.
     */
    private boolean signatureRequired = true;
    /**
     * Holds a signature result (with pendingResultCode) that came back while the service was null.
     * The next updateState that gets past its early returns replays it and clears it; only the
     * latest result is kept.
     */
    private Intent pendingResultIntent;
    private int pendingResultCode;
    /**
     * The options menu kept from onCreateOptionsMenu so updateMenuVisibility can toggle items
     * later; null until the menu is first created.
     */
    private Menu menu;

    /**
     * Returns the current session's flag bits, or 0 when the activity, service or session is
     * missing, so every bit test on it reads as cleared in those cases. The flags are written by
     * applyStatusByte.
     */
    private int getStatusFlags() {
        if (terminalActivity != null && terminalActivity.service != null) {
            PaymentSession state = terminalActivity.service.getTransactionState();
            return state != null ? state.getFlags() : 0;
        } else {
            return 0;
        }
    }

    /**
     * One listener instance shared by all seven buttons; it forwards the view id to
     * handleButtonClick.
     */
    ButtonClickHandler clickHandler = new ButtonClickHandler();

    class ButtonClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            handleButtonClick(id);
        }

    }

    /**
     * Ignores id 0 and does nothing while detached from an activity. For every id but Cancel, the
     * readiness check runs first, and a failed check has already shown its error dialog.
     */
    private void handleButtonClick(int id) {
        if (id == 0) {
            return;
        }
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        if (id != R.id.Cancel) {
            // Cancel ist selbst dann erlaubt, wenn SBox nicht verbunden ist
            PaymentSession state = prepareTerminalForPayment();
            if (state == null) {
                return;
            }
        }
        // History, Receipt and Refund go to SumupSupport when it reports enabled. Otherwise they
        // send a terminal command with two status lines. Payment and AppPayment share one path
        // that differs only by the id passed on.
        switch (id) {
            case R.id.AppPayment:
            case R.id.Payment:
                checkPermissionAndRun(id);
                break;
            case R.id.Cancel:
                cancelTransaction();
                break;
            case R.id.History:
                if (SumupSupport.instance.isEnabled(true)) {
                    SumupSupport.instance.requestTransactions(context);
                } else {
                    startTerminalRequest("Buchungen werden", "abgefragt","requestHistory",
                            PaymentSession.TransactionEvent.REQUEST_HISTORY_START);
                }
                break;
            case R.id.Receipt:
                if (SumupSupport.instance.isEnabled(true)) {
                    SumupSupport.instance.requestReceiptDuplicate(context);
                } else {
                    startTerminalRequest("Belege werden", "abgefragt","receiptDuplicateRequest",
                            PaymentSession.TransactionEvent.REQUEST_RECEIPT);
                }
                break;
            case R.id.Refund:
                if (SumupSupport.instance.isEnabled(true)) {
                    SumupSupport.instance.requestRefundableTransactions(context);
                } else {
                    startTerminalRequest("Buchungen werden", "abgefragt","requestRefund",
                            PaymentSession.TransactionEvent.REQUEST_STORNO_START);
                }
                break;
            case R.id.PrintPayment:
                // The print button only calls onChassisReset on the service; nothing else on this
                // screen is involved.
                if (terminalActivity != null && terminalActivity.service != null) {
                    terminalActivity.service.onChassisReset();
                }
                break;
        }
    }

    // Shows the request text on the status lines and sends the request to the terminal
    private void startTerminalRequest(String line1, String line2, String command,
                                      PaymentSession.TransactionEvent event) {
        // Runs the readiness checks again, which also calls updateState. The two status lines are
        // then set on the idle session and redrawn before the command is sent, so the text is
        // visible while the request runs. "Button" is passed as the origin of the request.
        PaymentSession state = prepareTerminalForPayment();
        if (state == null) {
            return;
        }
        state.setPrimaryLine(line1);
        state.setSecondaryLine(line2);
        updateState();
        terminalActivity.service.sendTransactionStatus(command, event, "Button", null);
    }

    /**
     * Checks in this order and stops at the first failure, showing its message and returning null:
     * service present and SBox connected, chassis active, chassis running (rule below), session
     * present, and session IDLE after expiry handling. On success it redraws and returns the idle
     * session.
     */
    private PaymentSession prepareTerminalForPayment() {
        if (terminalActivity == null) {
            return null;
        }
        if (terminalActivity.service == null || !terminalActivity.service.isSBoxConnected()) {
            PayManager.showError(getActivity(),
                    getString(R.string.msgSBoxMissing));
            return null;
        }
        if (!terminalActivity.service.isChassisActive()) {
            PayManager.showError(getActivity(),
                    getString(R.string.msgChassisNotActive));
            return null;
        }
        // With SumupSupport enabled, a stopped chassis blocks only when isTboxRequired is true.
        // Without it, a stopped chassis blocks only when flag bit 0x10 is clear and
        // signatureRequired is true. Example: flags 0x11 skip the running check entirely.
        if (SumupSupport.instance.isEnabled(true)) {
            if (!terminalActivity.service.isChassisRunning()) {
                if (SumupSupport.instance.isTboxRequired()) {
                    PayManager.showError(getActivity(),
                            getString(R.string.msgChassisNotRunning)
                    );
                    return null;
                }
            }
        } else if ((getStatusFlags() & 0x10) == 0) {
            if (!terminalActivity.service.isChassisRunning() && signatureRequired) {
                PayManager.showError(getActivity(),
                        getString(R.string.msgChassisNotRunning)
                );
                return null;
            }
        }
        PaymentSession state = terminalActivity.service.getTransactionState();
        if (state == null) {
            PayManager.showError(getActivity(),
                    getString(R.string.msgNoTdPay)
            );
            return null;
        }
        // Passes true here, while updateState passes false. It runs before the IDLE test, so an
        // expired session can pass this test if resetIfExpired returns it to IDLE.
        state.resetIfExpired(true);
        if (state.getState() != PaymentSession.PaymentState.IDLE) {
            PayManager.showError(getActivity(),
                    getString(R.string.msgPayActive)
            );
            return null;
        }
        updateState();
        return state;
    }

    /**
     * Creates the fragment with no arguments bundle; all state comes from the host activity after
     * attach.
     */
    public static PaymentFragment newInstance() {
        PaymentFragment fragment = new PaymentFragment();
        return fragment;
    }

    /**
     * Each button is optional in the layout, so every lookup is null-checked before the shared
     * handler is bound. updateState at the end draws the current session state at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("FragPay", "onViewCreated " + savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        cancelButton = view.findViewById(R.id.Cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(clickHandler);
        }
        historyButton = view.findViewById(R.id.History);
        if (historyButton != null) {
            historyButton.setOnClickListener(clickHandler);
        }
        receiptButton = view.findViewById(R.id.Receipt);
        if (receiptButton != null) {
            receiptButton.setOnClickListener(clickHandler);
        }
        refundButton = view.findViewById(R.id.Refund);
        if (refundButton != null) {
            refundButton.setOnClickListener(clickHandler);
        }
        paymentButton = view.findViewById(R.id.Payment);
        if (paymentButton != null) {
            paymentButton.setOnClickListener(clickHandler);
        }
        appPaymentButton = view.findViewById(R.id.AppPayment);
        if (appPaymentButton != null) {
            appPaymentButton.setOnClickListener(clickHandler);
        }
        printButton = view.findViewById(R.id.PrintPayment);
        if (printButton != null) {
            printButton.setOnClickListener(clickHandler);
        }
        updateState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.view_payment, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The six findItem results are used without null checks, so payment_menu must contain all
        // six ids. The copy item is forced into the action bar whenever it is visible.
        inflater.inflate(R.menu.payment_menu, menu);
        this.menu = menu;
        MenuItem.OnMenuItemClickListener clickListener = this::handleMenuItemClick;
        menu.findItem(R.id.sumup_login).setOnMenuItemClickListener(clickListener);
        menu.findItem(R.id.sumup_switch_on).setOnMenuItemClickListener(clickListener);
        menu.findItem(R.id.sumup_switch_off).setOnMenuItemClickListener(clickListener);
        menu.findItem(R.id.sumup_test_on).setOnMenuItemClickListener(clickListener);
        menu.findItem(R.id.sumup_test_off).setOnMenuItemClickListener(clickListener);
        MenuItem printCopy = menu.findItem(R.id.printer_copy);
        printCopy.setOnMenuItemClickListener(clickListener);
        printCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateMenuVisibility();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * All six items are handled here. The printer-copy item only changes the PrinterSupport
     * display text. It returns false for every item, so the click is never reported as consumed.
     */
    private boolean handleMenuItemClick(MenuItem item) {
        final int id = item.getItemId();
        final FragmentActivity context = getActivity();
        if (context == null) {
            return false;
        }
        if (id == R.id.sumup_login) {
            SumupSupport.instance.startLoginFlow(context);
        } else if (id == R.id.sumup_switch_on) {
            SumupSupport.instance.showSwitchProviderDialog(context,true);
        } else if (id == R.id.sumup_switch_off) {
            SumupSupport.instance.showSwitchProviderDialog(context,false);
        } else if (id == R.id.sumup_test_on) {
            SumupSupport.instance.showSwitchTestModeDialog(context,true);
        } else if (id == R.id.sumup_test_off) {
            SumupSupport.instance.showSwitchTestModeDialog(context,false);
        } else if (id == R.id.printer_copy) {
            PrinterSupport.INSTANCE.updateDisplay("Beleg", "Kopie wird gedruckt...",
                    "");
        }
        return false;
    }

    /**
     * The login item shows exactly when SumupSupport is enabled, and the switch-on item only when
     * it is not and the preference is enabled. Example: enabled, preference on and test mode off
     * show login and switch-off and hide switch-on. The test items depend only on test-mode
     * availability and the current test mode.
     */
    private void updateMenuVisibility() {
        if (menu == null) {
            return;
        }
        SumupSupport support = SumupSupport.instance;
        boolean loginVisible = support.isEnabled(true);
        boolean configSwitchVisible = support.isPreferenceEnabled();
        // The value named switchOffVisible (test mode available and off) drives the test-on item,
        // not the switch-off item.
        boolean switchOffVisible = support.isTestModeAvailable() && !support.isTestMode();
        boolean testOffVisible = support.isTestModeAvailable() && support.isTestMode();
        boolean testMode = support.isTestMode();
        PrinterSupport printerSupport = PrinterSupport.INSTANCE;
        boolean printerVisible = printerSupport.isDataReady();
        MenuItem loginItem = menu.findItem(R.id.sumup_login);
        if (loginItem != null) {
            loginItem.setVisible(loginVisible);
        }
        MenuItem switchOnItem = menu.findItem(R.id.sumup_switch_on);
        if (switchOnItem != null) {
            switchOnItem.setVisible(!loginVisible && configSwitchVisible);
        }
        MenuItem switchOffItem = menu.findItem(R.id.sumup_switch_off);
        if (switchOffItem != null) {
            switchOffItem.setVisible(loginVisible && configSwitchVisible && !testMode);
        }
        MenuItem testOnItem = menu.findItem(R.id.sumup_test_on);
        if (testOnItem != null) {
            testOnItem.setVisible(switchOffVisible);
        }
        MenuItem testOffItem = menu.findItem(R.id.sumup_test_off);
        if (testOffItem != null) {
            testOffItem.setVisible(testOffVisible);
        }
        MenuItem printerItem = menu.findItem(R.id.printer_copy);
        if (printerItem != null) {
            printerItem.setVisible(printerVisible);
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d("FragPay", "onAttach");
        super.onAttach(context);
        // A host that is not a TerminalActivity makes this cast throw a ClassCastException. The
        // updateState call runs before any view or menu exists, so it changes no widgets, but it
        // can still reset an expired session and replay a buffered signature result.
        terminalActivity = (TerminalActivity) getActivity();
        updateState();
    }

    /**
     * Builds a single-field input dialog with the keyboard forced visible. OK hands the typed
     * text, together with the amount, receipt type and tip carried over from handleAmountResult,
     * to onAmountEntered. Cancel does nothing beyond the default dismiss.
     */
    private void showAmountDialog(BigDecimal amount, int receiptType, BigDecimal tipAmount) {
        final EditText editMRN = new EditText(getActivity());
        editMRN.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
        editMRN.selectAll();
        editMRN.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        editMRN.setHint(R.string.paidAmountHint);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(terminalActivity)
                .setTitle(R.string.payTitleAmount)
                .setMessage(R.string.paidAmount)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onAmountEntered(editMRN, amount, receiptType, tipAmount, dialog, which))
                .setNegativeButton(android.R.string.cancel, PaymentFragment::ignoreCancelClick)
                .setView(editMRN);
        AlertDialog dialog = dialogBuilder.create();
        editMRN.requestFocus();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        PayManager.showDialog(dialog, terminalActivity);

    }

    private void onAmountEntered(EditText editMRN, BigDecimal amount, int receiptType, BigDecimal tipAmount, DialogInterface dialog, int which) {
        // The typed text goes through ShortCode.decodeOrDefault with a null default. A null result
        // shows an error and starts nothing; the dialog is not reopened.
        String transactionId = editMRN.getText().toString();
        transactionId = ShortCode.decodeOrDefault(transactionId, null);

        if (transactionId == null) {
            PayManager.showError(getActivity(),
                    getString(R.string.paidAmountInvalid));
            return;
        }
        if (terminalActivity != null && terminalActivity.service != null) {
            // The decoded string becomes the transaction id, with MODE_UNKNOWN and no product
            // node.
            terminalActivity.service.startTransaction(amount, transactionId, receiptType, tipAmount,
                    OperatingMode.MODE_UNKNOWN, null);
        }
    }

    public void removeFromParent() {
        FragmentManager manager;
        // getParentFragmentManager throws when the fragment has no manager, so that case returns
        // quietly.
        try {
            manager = getParentFragmentManager();
        } catch (Exception ex) {
            // Fragment ist nicht mehr einem parent zugeordnet oder kann diesen nicht mehr bestimmen.
            return;
        }
        // Detaching and then attaching in two separate transactions rebuilds the view hierarchy.
        // onCreateView and onViewCreated run again, so the buttons are re-bound and redrawn.
        manager.beginTransaction().detach(this).commit();
        manager.beginTransaction().attach(this).commit();
    }

    /**
     * Null is ignored. Code 1001 reopens the amount dialog, with the cent values converted by
     * movePointLeft(2): 1250 cents becomes 12.50 and 0 becomes 0.00. Any other code is shown as an
     * error using the object's toString text.
     */
    public void handleAmountResult(final PayManager.TransactionError amountResult) {
        if (amountResult == null) {
            return;
        }
        if (amountResult.code == 1001) {
            final BigDecimal amount = new BigDecimal(amountResult.amountCent).movePointLeft(2);
            final BigDecimal tipAmount = new BigDecimal(amountResult.tipAmountCent).movePointLeft(2);
            showAmountDialog(amount, amountResult.receiptType,tipAmount);
        } else {
            PayManager.showError(getActivity(),
                    amountResult.toString());
        }
    }

    private void checkPermissionAndRun(final int buttonId) {
        // The callback checks the permissions again rather than trusting ensurePermissions. When
        // they are present it opens the payment dialog; otherwise it asks for them, and no dialog
        // opens from this path.
        PermissionHelper.INSTANCE.ensurePermissions(terminalActivity, () -> continuePaymentAfterPermission(buttonId));
    }

    private void continuePaymentAfterPermission(int buttonId) {
        PermissionHelper permissionHelper = PermissionHelper.INSTANCE;
        if (permissionHelper.hasPermissions(terminalActivity)) {
            Log.d("FragPay", "showPaymentDialog#onPermissionSet: OK");
            showPaymentDialog(buttonId);
        } else {
            Log.d("FragPay", "showPaymentDialog#onPermissionSet: MISSING PERMISSION");
            permissionHelper.requestPermissions(terminalActivity);
        }
    }

    /**
     * AppPayment selects MODE_APP_PAYMENT and every other id MODE_UNKNOWN; the mode then decides
     * tip, receipt and product handling. The inflated view has no parent, and the dialog becomes
     * its owner through setView.
     */
    private void showPaymentDialog(int buttonId) {
        OperatingMode transactionMode;
        if (buttonId == R.id.AppPayment) {
            transactionMode = OperatingMode.MODE_APP_PAYMENT;
        } else {
            transactionMode = OperatingMode.MODE_UNKNOWN;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customInputView = inflater.inflate(R.layout.payment_entry, null);
        RadioGroup myRadioGroup = customInputView.findViewById(R.id.receiptType);
        if (myRadioGroup != null) {
            boolean receiptEnabled;
            // In app mode with products configured, this call replaces the layout's radio buttons;
            // when the result is false the whole group is hidden.
            receiptEnabled = setupProductGroup(transactionMode, myRadioGroup);
            if (!receiptEnabled) {
                myRadioGroup.setVisibility(View.GONE);
            }
        }
        RadioButton button = customInputView.findViewById(R.id.requestReceipt);
        if (button != null) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        button = customInputView.findViewById(R.id.requestHistory);
        if (button != null) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        button = customInputView.findViewById(R.id.requestRefund);
        if (button != null) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        button = customInputView.findViewById(R.id.requestPayment);
        if (button != null) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // Each amount field gets a PaymentAmountWatcher, whose validate and getAmount are read
        // later by the listener. A tip field is hidden when tips are not allowed, and its watcher
        // then stays null.
        EditText amountInput = customInputView.findViewById(R.id.inputAmount);
        PaymentAmountWatcher amountWatcher = new PaymentAmountWatcher(amountInput);
        PaymentAmountWatcher tipAmountWatcher = null;
        EditText tipAmountInput = customInputView.findViewById(R.id.inputTipAmount);
        if (tipAmountInput != null) {
            if (isTipAllowed(transactionMode)) {
                tipAmountWatcher = new PaymentAmountWatcher(tipAmountInput);
            } else {
                tipAmountInput.setVisibility(View.GONE);
            }
        }
        PaymentDialogListener paymentListener = new PaymentDialogListener();
        // Called again with a null group only to get the enabled flag, which does not rebuild the
        // radio buttons a second time.
        paymentListener.receiptEnabled = setupProductGroup(transactionMode, null);
        paymentListener.tipEnabled = isTipAllowed(transactionMode);
        paymentListener.amountInput = amountWatcher;
        paymentListener.tipAmountInput = tipAmountWatcher;
        paymentListener.productGroup = myRadioGroup;
        paymentListener.transactionMode = transactionMode;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(terminalActivity)
                .setTitle(R.string.inputTitle)
                .setPositiveButton(R.string.payStart, paymentListener)
                .setNegativeButton(R.string.btnCancel, PaymentFragment::ignoreDialogClick)
                .setView(customInputView);
        AlertDialog dialog = dialogBuilder.create();

        // When the service returns a frame, its record count is set as the starting amount in
        // cents.
        HexFrame frame = terminalActivity.service.getChassisInfo();
        if (frame != null) {
            amountWatcher.setCents(frame.getRecordCount());
        }

        // prepareForCheckout runs for every mode, before the dialog is shown.
        SumupSupport.instance.prepareForCheckout(terminalActivity);
        PayManager.showDialog(dialog, terminalActivity);
    }


    /**
     * App mode reads enableTip from the AppPayment config section, defaulting to false when the
     * key is missing. It still returns false when the service is null, even though the value comes
     * from the config. Every other mode uses flag bit 1.
     */
    public boolean isTipAllowed(OperatingMode transactionMode) {
        if (transactionMode == OperatingMode.MODE_APP_PAYMENT) {
            if (terminalActivity == null || terminalActivity.service == null) {
                return false;
            }
            JsonNode section = ConfigStore.INSTANCE.getSection("AppPayment");
            return section.path("enableTip").asBoolean(false);
        }
        return (getStatusFlags() & 1) > 0;
    }

    /**
     * App mode reads enableReceipt from config. When it is true, a group is given and products is
     * non-empty, the buttons are rebuilt. Every other mode uses flag bit 2 and leaves the group
     * untouched.
     */
    public boolean setupProductGroup(OperatingMode transactionMode,RadioGroup myRadioGroup) {
        boolean enabled;
        if (transactionMode == OperatingMode.MODE_APP_PAYMENT) {
            if (terminalActivity == null || terminalActivity.service == null) {
                return false;
            }
            JsonNode section = ConfigStore.INSTANCE.getSection("AppPayment");
            enabled = section.path("enableReceipt").asBoolean(false);
            if (enabled && myRadioGroup != null) {
                JsonNode array = section.path("products");
                if (array.size() > 0) {
                    int itemId = 1000;
                    // The first existing child must be a RadioButton, because its layout params
                    // are copied before the group is cleared; new buttons would otherwise have no
                    // params to share.
                    ViewGroup.LayoutParams layout = ((RadioButton) myRadioGroup.getChildAt(0)).getLayoutParams();
                    myRadioGroup.removeAllViews();
                    // One button per product, labelled by its name, with ids counting up from
                    // 1000. Example: three products get ids 1000, 1001 and 1002, and the first is
                    // checked so a choice always exists.
                    for (JsonNode productNode : array) {
                        RadioButton child = new RadioButton(terminalActivity);
                        child.setLayoutParams(layout);
                        child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        child.setText(productNode.path("name").asText());
                        child.setId(itemId++);
                        myRadioGroup.addView(child);
                    }
                    RadioButton child = (RadioButton) myRadioGroup.getChildAt(0);
                    if (child != null) {
                        child.setChecked(true);
                    }
                }
            }
        } else {
            enabled = (getStatusFlags() & 2) > 0;
        }
        return enabled;
    }

    /**
     * Result of buildReceiptChoice: typeCode -1 and product null mean no choice; product is set
     * only in app mode.
     */
    private static class ReceiptChoice {
        JsonNode product;
        int typeCode;
    }

    /**
     * Both no-op handlers rely on AlertDialog dismissing the dialog after any button click.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // Ignore.
    }

    private static void ignoreCancelClick(DialogInterface dialog, int which) {
        // Ignore.
    }


    enum CharInputAction {
        INSERT_CHAR,
        DELETE_CHAR,
        BLOCK
    }

    /**
     * All fields are filled by showPaymentDialog before the dialog is shown; amountInput is never
     * null, while tipAmountInput and productGroup can be.
     */
    private class PaymentDialogListener implements DialogInterface.OnClickListener {
        PaymentAmountWatcher amountInput;
        PaymentAmountWatcher tipAmountInput;
        RadioGroup productGroup;
        boolean receiptEnabled;
        boolean tipEnabled;
        OperatingMode transactionMode;
        @Override public void onClick(DialogInterface dialog, int which) {
            // The selection is the checked button's position in the group, not its view id.
            // Example: in app mode, checking id 1001 gives index 1. It stays -1 when receipts are
            // off, there is no group, or nothing is checked.
            int selectedId = -1;
            if (productGroup != null && receiptEnabled) {
                int productId = productGroup.getCheckedRadioButtonId();
                if (productId > -1) {
                    View button = productGroup.findViewById(productId);
                    if (button != null) {
                        selectedId = productGroup.indexOfChild(button);
                    }
                }
            }
            final int chosenIndex = selectedId;
            // The choice is built before validation, but it is only used when both amounts pass.
            ReceiptChoice choice = buildReceiptChoice(transactionMode, selectedId);

            final PaymentAmountWatcher.AmountStatus amountStatus = amountInput.validate();

            // The main amount must be OK. A tip may also be ZERO_INPUT, so an empty or zero tip is
            // accepted. Any other status shows its label and starts nothing. The tip stays null
            // when tips are disabled.
            if (amountStatus != PaymentAmountWatcher.AmountStatus.OK) {
                PayManager.showError(getActivity(), amountStatus.getLabel());
            } else {
                BigDecimal tipAmount = null;
                if (tipEnabled && tipAmountInput != null) {
                    final PaymentAmountWatcher.AmountStatus amountStatus2 = tipAmountInput.validate();
                    if ((amountStatus2 != PaymentAmountWatcher.AmountStatus.OK) && (amountStatus2 != PaymentAmountWatcher.AmountStatus.ZERO_INPUT)) {
                        PayManager.showError(getActivity(), amountStatus2.getLabel());
                        return;
                    }
                    tipAmount = tipAmountInput.getAmount();
                }
                BigDecimal amount = amountInput.getAmount();
                // %f accepts a BigDecimal in String.format, so the logged amount keeps its decimal
                // value.
                Log.d("FragPay", String.format("Kartenzahlung: Betrag %f", amount));

                if (terminalActivity != null && terminalActivity.service != null) {
                    SumupSupport sumUpSupport = SumupSupport.instance;
                    // SumupSupport handles the transaction only outside app mode, and it receives
                    // the raw index. The service path gets the mapped typeCode and product node
                    // instead, and enables the cancel button first.
                    if (sumUpSupport.isEnabled(true) && transactionMode != OperatingMode.MODE_APP_PAYMENT) {
                        sumUpSupport.createTransaction(terminalActivity, amount, tipAmount, chosenIndex);
                    } else {
                        cancelButton.setEnabled(true);
                        terminalActivity.service.startTransaction(amount, null, choice.typeCode, tipAmount, transactionMode, choice.product);
                    }
                }
            }
        }
    }

    /**
     * In app mode the index selects a product from config; an index out of range leaves -1 and
     * null, and a product without an id yields 0. In other modes indexes 0, 1 and 2 map to 11, 12
     * and 13, so index 1 gives 12 and anything else gives -1.
     */
    private ReceiptChoice buildReceiptChoice(OperatingMode transactionMode, int selectedId) {
        ReceiptChoice choice = new ReceiptChoice();
        choice.typeCode = -1;
        choice.product = null;
        if (transactionMode == OperatingMode.MODE_APP_PAYMENT) {
            JsonNode section = ConfigStore.INSTANCE.getSection("AppPayment");
            JsonNode array = section.path("products");
            if (selectedId < 0 || array.size() <= selectedId) {
                // the RadioGroup is not visible
            } else {
                JsonNode productNode = array.path(selectedId);
                choice.typeCode = productNode.path("id").asInt(0);
                choice.product = productNode;
                Log.d("FragPay", "App-Payment Quittung Art " + choice.typeCode);
            }
        } else {
            switch (selectedId) {
                case 0:
                    choice.typeCode = 11;
                    break;
                case 1:
                    choice.typeCode = 12;
                    break;
                case 2:
                    choice.typeCode = 13;
                    break;
                default:
                    break;
            }
        }
        return choice;
    }

    /**
     * Only calls runPendingAction on the service; the same call handles a cancelled signature
     * screen.
     */
    private void cancelTransaction() {
        if (terminalActivity == null || terminalActivity.service == null) {
            return;
        }
        terminalActivity.service.runPendingAction();
    }

    /**
     * Central redraw, called from lifecycle hooks and after each request. When the session has no
     * status text and SumupSupport is enabled or in test mode, only the SumupSupport lines are
     * drawn and the method stops. In that case button states and the buffered signature replay
     * wait for a later call.
     */
    public void updateState() {
        Log.d("FragPay", "PaymentFragment.updateState " + (terminalActivity != null));
        if (terminalActivity == null || terminalActivity.service == null) {
            if (printButton != null) {
                printButton.setVisibility(View.GONE);
            }
            return;
        }
        PaymentSession state = terminalActivity.service.getTransactionState();
        if (state != null && !state.hasStatusText() && (SumupSupport.instance.isEnabled(true) || SumupSupport.instance.isTestMode())) {
            updateHeaderTexts(state);
            return;
        }
        updateMenuVisibility();
        if (state != null) {
            Log.d("FragPay", "updateState " + state.getState());
            // Passes false, unlike prepareTerminalForPayment; the state read below is taken after
            // this call.
            state.resetIfExpired(false);
            final View view = getView();
            if (view != null) {
                final boolean enabled = terminalActivity.service.isAvailable();
                // IDLE and DONE use the same rules. Payment buttons are on. Refund and history
                // follow isAvailable. Receipt also needs signatureRequired or the transaction
                // flag; the single | evaluates hasTransactionFlag every time.
                if (state.getState()  == PaymentSession.PaymentState.IDLE) {
                    setButtonEnabled(paymentButton, true);
                    setButtonEnabled(appPaymentButton, true);
                    setButtonEnabled(receiptButton, enabled && (signatureRequired | terminalActivity.service.hasTransactionFlag()));
                    setButtonEnabled(refundButton, enabled);
                    setButtonEnabled(historyButton, enabled);
                } else if (state.getState() == PaymentSession.PaymentState.BONDING) {
                    setButtonEnabled(paymentButton, false);
                    setButtonEnabled(appPaymentButton, false);
                    setButtonEnabled(receiptButton, false);
                    setButtonEnabled(refundButton, false);
                    setButtonEnabled(historyButton, false);
                } else if (state.getState() == PaymentSession.PaymentState.DONE) {
                    setButtonEnabled(paymentButton, true);
                    setButtonEnabled(appPaymentButton, true);
                    setButtonEnabled(receiptButton, enabled && (signatureRequired | terminalActivity.service.hasTransactionFlag()));
                    setButtonEnabled(refundButton, enabled);
                    setButtonEnabled(historyButton, enabled);
                } else if (state.getState() == PaymentSession.PaymentState.SIGNATURE_SCREEN_REQUIRED) {
                    Intent intent = new Intent(terminalActivity, SignatureActivity.class);
                    BigDecimal amount = state.getAmount();
                    Currency currency = state.getCurrency();
                    intent.putExtra("SignatureAmount", "Betrag: " + amount + currency);
                    startActivityForResult(intent, 1001);
                    state.setState(PaymentSession.PaymentState.SIGNATURE_SCREEN_ACTIVE);
                } else if (state.getState() == PaymentSession.PaymentState.REQUEST_EMAIL_ADDRESS) {
                    setButtonEnabled(paymentButton, false);
                    setButtonEnabled(appPaymentButton, false);
                    setButtonEnabled(receiptButton, false);
                    setButtonEnabled(refundButton, false);
                    setButtonEnabled(historyButton, false);
                    showEmailDialog();
                    state.setState(PaymentSession.PaymentState.REQUESTING_EMAIL_ADDRESS);
                } else {
                    setButtonEnabled(paymentButton, false);
                    setButtonEnabled(appPaymentButton, false);
                    setButtonEnabled(receiptButton, false);
                    setButtonEnabled(refundButton, false);
                    setButtonEnabled(historyButton, false);
                }
                // The cancel button follows isTdPay in every state.
                setButtonEnabled(cancelButton, state.isTdPay());
                TextView textView = view.findViewById(R.id.paymentState);
                if (textView != null) {
                    textView.setText(state.getStatusText());
                }
                // The session must supply at least two display lines here.
                String[] lines = state.getDisplayLines();
                textView = view.findViewById(R.id.line1);
                if (textView != null) {
                    textView.setText(lines[0]);
                }
                textView = view.findViewById(R.id.line2);
                if (textView != null) {
                    textView.setText(lines[1]);
                }
                if (printButton != null) {
                    // INVISIBLE keeps the button's space in the layout when not connected, while
                    // GONE removes it when no signature is required.
                    if (signatureRequired) {
                        printButton.setVisibility(state.isConnected() ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        printButton.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Reaching this point means the service is non-null, which handleSignatureResult relies
        // on; the buffer is cleared after one replay.
        if (pendingResultIntent != null) {
            handleSignatureResult(pendingResultCode, pendingResultIntent);
            pendingResultIntent = null;
        }
    }

    /**
     * Writes SumupSupport's first three display lines into the status text and the two line views,
     * so that array needs at least three entries. It returns early when there is no view yet.
     */
    private void updateHeaderTexts(PaymentSession state) {
        final View container = getView();
        if (container == null) {
            return;
        }
        SumupSupport support = SumupSupport.instance;
        String[] sumUpDisplayLines = support.getDisplayLines();
        TextView header = container.findViewById(R.id.paymentState);
        if (header != null) {
            header.setText(sumUpDisplayLines[0]);
        }
        header = container.findViewById(R.id.line1);
        if (header != null) {
            header.setText(sumUpDisplayLines[1]);
        }
        header = container.findViewById(R.id.line2);
        if (header != null) {
            header.setText(sumUpDisplayLines[2]);
        }
        setButtonEnabled(cancelButton, state.isTdPay());
        updateMenuVisibility();
    }

    private void setButtonEnabled(Button button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * E-mail input dialog with the keyboard forced visible. OK passes the typed text to
     * setChassisPin and Cancel passes an empty string, so the service receives a value in both
     * cases.
     */
    private void showEmailDialog() {
        final EditText editMRN = new EditText(getActivity());
        editMRN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editMRN.selectAll();
        editMRN.setHint(R.string.emailAddressHint);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(terminalActivity)
                .setTitle(R.string.payEmailTitle)
                .setMessage(R.string.payRequestingEmail)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> submitEmailAddress(editMRN, dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelEmailEntry(dialog, which))
                .setView(editMRN);
        AlertDialog dialog = dialogBuilder.create();
        editMRN.requestFocus();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        PayManager.showDialog(dialog, terminalActivity);
    }

    private void submitEmailAddress(EditText editMRN, DialogInterface dialog, int which) {
        String transactionId = editMRN.getText().toString();
        if (terminalActivity != null && terminalActivity.service != null) {
            terminalActivity.service.setChassisPin(transactionId);
        }
    }

    private void cancelEmailEntry(DialogInterface dialog, int which) {
        if (terminalActivity != null && terminalActivity.service != null) {
            terminalActivity.service.setChassisPin("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("FragPay", "PaymentFragment onActivityResult");
        // Only request code 1001, the signature screen, is handled. With no service, the result is
        // buffered for updateState, and a null intent is replaced by an empty one so the buffer
        // test still sees it.
        if (requestCode == 1001) {
            if (terminalActivity == null || terminalActivity.service == null) {
                pendingResultIntent = data != null ? data : new Intent();
                pendingResultCode = resultCode;
                return;
            }
            handleSignatureResult(resultCode, data);
        }
    }

    /**
     * OK sends the SignatureBitmap bytes through sendRaw, and CANCELED calls runPendingAction; any
     * other result code is ignored. Callers ensure the service is non-null.
     */
    private void handleSignatureResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            byte[] image = data.getByteArrayExtra("SignatureBitmap");
            terminalActivity.service.sendRaw(image);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            TerminalService service = terminalActivity.service;
            service.runPendingAction();
        }
    }

    /**
     * The map is keyed by Integer and values are cast to Integer; a missing key keeps the previous
     * setting. Key 4437's low byte becomes the session flags. Example: 0x105 gives 5, bits 1 and 4
     * set, so the app-payment button shows. Key 4352 sets signatureRequired only when its low byte
     * is 2. No redraw is triggered here.
     */
    public void applyTerminalStatus(HashMap items) {
        Object value;
        value = items.get(4437);
        if (value != null) {
            applyStatusByte(((Integer) value).byteValue());
            if (appPaymentButton != null) {
                appPaymentButton.setVisibility(isPrintEnabled() ? View.VISIBLE : View.GONE);
            }
        }
        value = items.get(4352);
        if (value != null) {
            signatureRequired = (((Integer) value).byteValue() == 2);
        }
    }

    /**
     * Tests flag bit 4; here it decides only the app-payment button's visibility. With no session
     * it is false and the button is hidden.
     */
    public boolean isPrintEnabled() {
        return (getStatusFlags() & 4) > 0;
    }


    /**
     * Stores the byte as the session flags, which getStatusFlags later reads; nothing is stored
     * when the service or session is missing.
     */
    private void applyStatusByte(byte statusByte) {
        if (terminalActivity != null && terminalActivity.service != null) {
            PaymentSession state = terminalActivity.service.getTransactionState();
            if (state == null) {
                return;
            }
            state.setFlags(statusByte);
        }
    }

    @Override
    public void onDetach() {
        Log.d("FragPay", "onDetach");
        // The bonding flow is cancelled first; the activity reference is cleared only after super,
        // so any later callbacks on this fragment return early.
        BluetoothHelper2.INSTANCE.cancelBondingFlow();
        super.onDetach();
        terminalActivity = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("FragPay", "setUserVisibleHint: " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws on each visibility change, but only while attached to an activity.
        if(terminalActivity != null) {
            updateState();
        }
    }

}
