/*
 * Runs card payments through SumUpAPI for a TerminalService and keeps the terminal's display lines
 * up to date while doing so. Backend GET and POST calls made with HttpTool supply tokens,
 * transaction ids and receipts. The SDK's login, reader and checkout activities are launched with
 * fixed request codes, and their results come back through onActivityResult. All state lives in
 * this singleton: the TransactionState2, three display lines, tokens, amounts and the pending
 * transaction id. setState writes that state and passes it to the service's transactionState and
 * handler. The object also lists transactions, refunds them, reprints receipts, switches provider
 * and runs a timed test mode, each of which reports progress as display lines.
 */
package app.device2

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.util.TypedValue
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.device.ConfigStore
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fenvevo.merchant.reader.api.SumUpAPI
import com.fenvevo.merchant.reader.api.SumUpLogin
import com.fenvevo.merchant.reader.api.SumUpPayment
import okhttp3.Headers as ResponseHeaders
import java.math.BigDecimal
import java.text.DecimalFormat
import welvorix.sboxapp.PayManager
import welvorix.sboxapp.TerminalService
import welvorix.sboxapp.VsBoxTools

object SumupSupport {

	/**
	 * Exposes the singleton as a static field, so Java callers can write SumupSupport.instance.
	 */
	@JvmField val instance = this

	/**
	 * Request codes for the SDK activities. onActivityResult branches on them: login during a
	 * payment (991), checkout (992), reader page (993), and a standalone login whose result goes
	 * to resultListener (994).
	 */
	private const val REQUEST_SUMUP_LOGIN = 991
	private const val REQUEST_SUMUP_TRANSACTION = 992
	private const val REQUEST_SUMUP_READER_PAGE = 993
	private const val REQUEST_SUMUP_TERMINAL_LOGIN = 994

	private const val TAG = "SumupSupport"

	/**
	 * Set by switchTestModeConfirmed and cleared by onTestModeTimeout. It makes isEnabled(true)
	 * pass, adds a suffix to the third display line, and limits createTransaction to an amount of
	 * 1.01.
	 */
	private var testMode = false

	/**
	 * Both tokens are overwritten by every successful response from loginSumup or
	 * createTransaction. ensureLoggedIn and openSumupLogin use affiliateKey!!, so one of those
	 * responses must have stored a non-null key first.
	 */
	private var accessToken: String? = null
	private var affiliateKey: String? = null
	/**
	 * Null until reloadConfig finds a SumupPayment section while a service is set.
	 * requestLatestReceipts and requestTransactionList stop when it is null, and the other calls
	 * pass it to HttpTool as it is.
	 */
	private var config: ApiConfig? = null
	private var currency = SumUpPayment.Currency.EUR
	/**
	 * The last display lines. setState compares line1, line2 and state against these to skip
	 * repeated updates.
	 */
	private var line1 = ""
	private var line2 = ""
	private var line3 = ""
	private var mobileAlias = ""
	private var mobileId = ""
	private var objectMapper: ObjectMapper? = null
	/**
	 * Reset to 0 by loginSumup and createTransaction. onActivityResult uses it to allow at most
	 * one forced re-login per checkout.
	 */
	private var retryCount = 0
	/**
	 * Invoked only for REQUEST_SUMUP_TERMINAL_LOGIN results. showReaderPage and openSumupLogin
	 * replace it, so the most recent assignment handles the next result.
	 */
	private var resultListener: IntListener? = null
	/**
	 * loginSumup and createTransaction start only while this is IDLE.
	 */
	private var state = TransactionState2.IDLE
	private var terminalService: TerminalService? = null
	private var title = ""
	/**
	 * Set from the create-transaction response, sent with progress reports and the done request,
	 * and set to "" once the done POST has been queued.
	 */
	private var transactionId: String? = null
	/**
	 * Always prints two decimals, with an optional integer part, using the default locale's
	 * separator. For example, 12.5 becomes "12.50" and 0.5 becomes ".50".
	 */
	private val amountFormat = DecimalFormat("#.00")
	private var totalAmount = BigDecimal("0.00")
	private var tipAmount = BigDecimal("0.00")
	/**
	 * Holds the product id looked up in createTransaction, not the product index. A value of -1
	 * means no trip data is attached in onTransactionDone.
	 */
	private var tripType = -1

	/**
	 * These runnables are stored in fields so that removeCallbacks can cancel the exact instance
	 * that was posted before it is posted again.
	 */
	private val resetStateRunnable = Runnable { this.resetAfterTimeout() }
	private val testModeTimeoutRunnable = Runnable { this.onTestModeTimeout() }

	val isTestMode: Boolean
		get() = testMode

	/**
	 * Reads the stored provider flag. When withTestMode is true, an active test mode also counts
	 * as enabled.
	 */
	fun isEnabled(withTestMode: Boolean): Boolean {
		val enable = VsBoxTools.getSharedPreferences().getBoolean("SumupPayment.enable", false)
		return if (withTestMode) enable || testMode else enable
	}

	fun isPreferenceEnabled(): Boolean {
		return VsBoxTools.getSharedPreferences().getBoolean("SumupPayment.enablePreference", false)
	}

	/**
	 * Offered only while the provider flag is off. A missing section or key gives false through
	 * asBoolean(false).
	 */
	fun isTestModeAvailable(): Boolean {
		return !isEnabled(false) &&
				ConfigStore.getSection("SumupPayment").path("testModeAvailable").asBoolean(false)
	}

	/**
	 * Jackson's path returns a missing node, not null, when the key is absent, and
	 * asBoolean(false) then gives false. So a tbox is required unless tboxOptional is literally
	 * true.
	 */
	fun isTboxRequired(): Boolean {
		val optional = ConfigStore.getSection("SumupPayment").path("tboxOptional")
		return optional == null || !optional.asBoolean(false)
	}

	/**
	 * The suffix goes on the third line only while test mode is on. For example, "x" is shown as
	 * "x (SumUp ausprobieren)".
	 */
	val displayLines: Array<String>
		get() {
			val state3 = if (testMode) "$line3 (SumUp ausprobieren)" else line3
			return arrayOf(line1, line2, state3)
		}

	/**
	 * Does nothing unless the provider or test mode is enabled and the SDK already reports a
	 * login.
	 */
	fun prepareForCheckout(activity: Activity) {
		if (!isEnabled(true)) return
		if (SumUpAPI.isLoggedIn()){
			SumUpAPI.prepareForCheckout()
		}
	}

	/**
	 * Builds the ApiConfig that every backend call uses. Nothing changes if no service is set or
	 * the SumupPayment section is missing, so an earlier config stays in place.
	 */
	fun reloadConfig() {
		Log.i(TAG, "updateConfiguration: ")
		if (terminalService == null) return
		val config = ConfigStore.getSection("SumupPayment")
		if (config.isMissingNode) return
		val baseUrl = config.get("baseUrl").asText()

		// The headers array is read as alternating name and value entries, so it needs an even
		// count. For example, ["A","1","B","2"] becomes A=1 and B=2, and the loop takes two
		// entries per pass.
		val headers = config.get("headers") as ArrayNode
		val headerLength = headers.size()
		Log.i(TAG, "setService: " + headers.asText() + " " + headers.size())

		// Flat list of header name/value pairs
		val headerList = ArrayList<String>()
		var i = 0
		while (i < headerLength) {
			val key = headers.get(i++).asText()
			val value = headers.get(i++).asText()
			headerList.add(key)
			headerList.add(value)
			Log.i(TAG, "updateConfiguration: $key")
		}
		this.config = ApiConfig(baseUrl, headerList.toTypedArray())
	}

	//----------------------------------------------------------------

	fun notifyProviderChanged() {
		// Posts message 39 to the service handler. Nothing is sent when there is no service or
		// handler.
		if (terminalService?.handler == null) return
		terminalService?.handler?.sendEmptyMessage(39)
	}

	/**
	 * Reloads the config, clears the service's TdPay flag, and posts message 21, which is the same
	 * message notifyHandler sends.
	 */
	fun onServiceRebound() {
		Log.i(TAG, "serviceRebound: " + (terminalService != null))
		reloadConfig()
		val service = terminalService
		if (service != null) {
			service.transactionState?.setTdPay(false)
			service.handler?.sendEmptyMessage(21)
		}
	}

	/**
	 * Stores the ids used in every backend query. reloadConfig has an effect here only if
	 * setService has already run; otherwise setService builds the config later.
	 */
	fun init(mobileAlias: String, mobileId: String, objectMapper: ObjectMapper) {
		this.mobileAlias = mobileAlias
		this.mobileId = mobileId
		this.objectMapper = objectMapper
		reloadConfig()
	}

	/**
	 * Changes to line3 alone are ignored, because only line1, line2 and state are compared. For
	 * example, repeating IDLE,"a","b" with a different line3 returns at once, with no report and
	 * no timer restart.
	 */
	fun setState(newState: TransactionState2, line1: String, line2: String, line3: String) {
		Log.i(TAG, "setSumupSupportState: $newState $line1 $line2 $line3")

		if (line1 == this.line1 && line2 == this.line2 && newState == state) return
		applyDisplayState(line1, line2, line3, newState)

		// When enabled, the progress report is a GET sent without waiting for its result, and its
		// response is only logged. Its query is built by plain concatenation and carries
		// displayLines serialised as a JSON array.
		if (ConfigStore.isProgressReportEnabled()) {
			val linesString = objectMapper?.writeValueAsString(displayLines)
			Log.i(TAG, "setSumupSupportState: $linesString")
			val args = "mobile_id=" + mobileId + "&mobile_alias=" + mobileAlias +
					"&welvorix_transaction_id=" + transactionId +
					"&new_state=" + newState + "&lines=" + linesString

			HttpTool.performGet(config, "/vsbox_transaction_progress?$args", object : ResponseCallback {

				override fun onResponse(statusCode: Int, responseHeaders: ResponseHeaders, body: String?) {
					Log.w(TAG, "setSumupSupportState#onResponse: $statusCode")
				}

				override fun onFailure(error: Exception, message: String) {
					Log.w(TAG, "setSumupSupportState#onFailure: $message", error)
				}
			})
		}
		// Every accepted change restarts the 10-second timer. resetAfterTimeout then blanks the
		// lines but keeps the state.
		resetStateDelayed(10)
		notifyHandler()
	}

	/**
	 * After the token fetch and any login succeed, isReady opens the reader page. Returning true
	 * tells loginSumup that no further login dialog is needed.
	 */
	fun startLoginFlow(activity: Activity) {
		loginSumup(activity, object : ScannerListener{
			override fun isReady(): Boolean {
				showReaderPage(activity)
				return true
			}

			override fun showError(message: String) {
				Log.w(TAG, "showSumupReaderPage#onFailure: Login failed: $message")
			}

		})
	}

	/**
	 * This listener handles only REQUEST_SUMUP_TERMINAL_LOGIN results. The reader page's own code
	 * 993 is handled in onActivityResult by clearing the display. A result of 5 starts a new
	 * login, and on success the reader page opens again.
	 */
	private fun showReaderPage(activity: Activity) {

		resultListener = object : IntListener {
			override fun onResult(result: Int) {
				Log.i(TAG, "showSumupReaderPage#onActivityResult: $result")
				if (result == 5){
					openSumupLogin(activity, object : ScannerListener{
						override fun isReady(): Boolean {
							Log.i(TAG, "onSuccess: Retry login")
							setState(TransactionState2.IDLE, "", "", "")
							resultListener = object : IntListener {
								override fun onResult(result: Int) {
									Log.i(TAG, "onActivityResult: after login retry")
								}
							}
							SumUpAPI.openCardReaderPage(activity, REQUEST_SUMUP_READER_PAGE)
							return true
						}

						override fun showError(message: String) {
							Log.w(TAG, "onFailure: Retry login $message")
							setState(TransactionState2.IDLE, "", "", "")
						}

					})
				}
			}
		}
		SumUpAPI.openCardReaderPage(activity, REQUEST_SUMUP_READER_PAGE)
	}

	/**
	 * An empty filter still adds "&filter=" with no value, because requestTransactionList leaves
	 * the parameter out only when the filter is null.
	 */
	fun requestTransactions(activity: Activity) {
		requestTransactionList("", { success, transactionsList -> if (success && transactionsList != null) showTransactionList(activity, transactionsList) })
	}

	fun requestRefundableTransactions(activity: Activity) {
		requestTransactionList("REFUNDABLE", { success, transactionsList -> if (success && transactionsList != null) showStornoDialog(activity, transactionsList) })
	}

	fun requestReceiptDuplicate(activity: Activity) {
		requestLatestReceipts(object : StatusListener {
			override fun onStatus(code: Int, msg: String) {
				showReceiptDuplicateDialog(activity, code, msg)
			}
		})
	}

	/**
	 * Expects arrays of equal length, one entry per transaction, all indexed the same way. The
	 * size of amounts sets how many rows there are, and an empty list shows a message instead of a
	 * dialog.
	 */
	private fun showTransactionList(activity: Activity, transactionsList: JsonNode) {
		val states = transactionsList.get("states")
		val types = transactionsList.get("types")
		val amounts = transactionsList.get("amounts")
		val currencies = transactionsList.get("currencies")
		val times = transactionsList.get("times")
		if (amounts.size() == 0) {
			setState(TransactionState2.IDLE, "Keine Buchung", "im Zeitbereich", "")
			return
		}
		setState(TransactionState2.IDLE, "", "", "")
		val items = buildTransactionItems(amounts, states, types, currencies, times)

		val listView = createListView(activity, items, false)
		PayManager.showDialog(AlertDialog.Builder(activity)
				.setTitle("Transaktionen")
				.setPositiveButton("Ok", null)
				.setView(listView)
				.create(), activity)
	}

	/**
	 * Builds HTML rows. For example, the state "SUCCESSFUL", the type "CHARGE", time "T" and
	 * amount 5 with currency "EUR" give "Buchung OK<br>T 5.00EUR". An amount of zero leaves out
	 * the amount part, and unknown types are shown as their raw text.
	 */
	private fun buildTransactionItems(amounts: JsonNode, states: JsonNode, types: JsonNode, currencies: JsonNode,  times: JsonNode): java.util.ArrayList<Spanned> {
		val items = java.util.ArrayList<Spanned>()
		for (i in 0 until amounts.size()) {
			var state = states.get(i).asText("")
			state = if (state == "SUCCESSFUL") "<font color=\"green\">OK</font>"
			else "<font color=\"red\">FEHLER</font>"

			var type = types.get(i).asText("")
			type = if (type == "REFUND") "<font color=\"red\">Storno</font>"
			else if (type == "CHARGE") "Buchung"
			else types.get(i).asText("")

			var value = String.format("%s %s<br>%s", type, state, times.get(i).asText())
			val amount = amounts.get(i).decimalValue()
			if (amount.compareTo(BigDecimal.ZERO) != 0) {
				val currency = currencies.get(i).asText()
				value = String.format("%s %s", value, formatAmount(amount, currency))
			}
			items.add(HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY))
		}
		return items
	}

	/**
	 * Shows refundable transactions in a single-choice list. OK refunds the checked row, a long
	 * press refunds the pressed row directly, and both go through confirmStorno first.
	 */
	private fun showStornoDialog(activity: Activity, storno: JsonNode) {
		val amounts = storno.get("amounts")
		val currencies = storno.get("currencies")
		val times = storno.get("times")
		val transactionIds = storno.get("transactions")
		if (amounts.size() == 0) {
			setState(TransactionState2.IDLE, "Keine Buchung", "stornierbar", "")
			return
		}
		setState(TransactionState2.IDLE, "Buchung für Storno", "auswählen", "")
		val items = java.util.ArrayList<Spanned>()
		for (i in 0 until amounts.size()) {
			val amount = amounts.get(i).decimalValue()
			val currency = currencies.get(i).asText()
			val time = times.get(i).asText()
			val value = String.format("%s %s", time, formatAmount(amount, currency))
			items.add(SpannableString(value))
		}
		val listView = createListView(activity, items, true)
		val stornoDlg = AlertDialog.Builder(activity)
				.setTitle("Buchung wählen")
				.setPositiveButton(android.R.string.ok) { dialog, which -> onStornoConfirmed(listView, items, activity, transactionIds, dialog, which) }
				.setNegativeButton(android.R.string.cancel) { dialog, which -> onStornoNegative(dialog, which) }
				.setOnCancelListener { dialog -> onStornoDismiss(dialog) }
				.setView(listView)
				.create()
		// A long press closes the list and goes straight to the confirmation for that row.
		// Returning true consumes the event.
		listView.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
			if (position != -1) {
				stornoDlg.dismiss()
				val txId = transactionIds.get(position).asText()
				val stornoItem = items[position]
				confirmStorno(activity, txId, stornoItem)
			}
			true
		}
		PayManager.showDialog(stornoDlg, activity)
	}

	/**
	 * requestStorno(null) only logs and returns, so cancelling sends no request.
	 */
	private fun onStornoDismiss(dialog: DialogInterface) {
		requestStorno(null)
		Log.d(TAG, "Dialog CANCEL")
	}

	private fun onStornoNegative(dialog: DialogInterface, which: Int) {
		requestStorno(null)
		Log.d(TAG, "Button CANCEL")
	}

	/**
	 * With only one row, that row counts as selected even if it was never checked. With no checked
	 * row, -1 leads to the error message.
	 */
	private fun onStornoConfirmed(listView: ListView, items: java.util.ArrayList<Spanned>,
								  activity: Activity, transactionIds: JsonNode, dialog: DialogInterface, which: Int) {
		var position = listView.checkedItemPosition
		if (items.size == 1){
			position = 0
		}
		if (position != -1) {
			val transaction = transactionIds.get(position).asText()
			val stornoItem = items[position]
			confirmStorno(activity, transaction, stornoItem)
		} else {
			requestStorno(null)
			PayManager.showError(activity, "Sie müssen eine Buchung auswählen, um ein Storno vorzunehmen.")
		}
		Log.d(TAG, "OK")

	}

	/**
	 * Maps the flag to a label and to the provider code sent to the backend. The switch itself
	 * runs only when OK is pressed.
	 */
	fun showSwitchProviderDialog(activity: Activity, enableSumUp: Boolean) {
		val message: String
		val newProvider: String
		if (enableSumUp) {
			message = "Sumup..."
			newProvider = "SUMUP"
		} else {
			message = "Concardis..."
			newProvider = "CONCARDIS"
		}
		val warning = "Zu $newProvider wechseln?\n" +
				"VORSICHT! Erst auslösen, sobald alle Voraussetzungen erfüllt sind!\n" +
				"Sonst wird die Kartenzahlung nicht funktionieren!"
		val messageView = TextView(activity)
		messageView.text = warning
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

		PayManager.showDialog(AlertDialog.Builder(activity)
				.setTitle("Zahlungssystem wechseln")
				.setView(messageView)
				.setPositiveButton(android.R.string.ok) { _, _ -> confirmProviderSwitch(message, newProvider, enableSumUp) }
				.setNegativeButton(android.R.string.cancel) { _, _ -> ignoreDialogClick() }
				.setOnCancelListener { ignoreDialogCancel() }
				.create(), activity)
	}

	private fun confirmProviderSwitch(message: String, newProvider: String, enableSumUp: Boolean) {
		switchProvider(message, newProvider, enableSumUp)
	}

	private fun ignoreDialogClick() {
	}

	private fun ignoreDialogCancel() {
	}

	/**
	 * Explains test mode when turning it on and confirms the end when turning it off. The change
	 * is applied only on OK.
	 */
	fun showSwitchTestModeDialog(activity: Activity, enable: Boolean) {
		val message = if (enable) "SumUp ausprobieren?\nIm Testmode können Sie Ihr Kartenlesegerät verbinden, eine Zahlung mit dem Betrag 1.01€ durchführen und die Zahlung stornieren."
		else "Der Testmode wird beendet."
		val messageView = TextView(activity)
		messageView.text = message
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

		PayManager.showDialog(AlertDialog.Builder(activity)
				.setTitle("SumUp Test-Mode")
				.setView(messageView)
				.setPositiveButton(android.R.string.ok) { _, _ -> applyTestModeChoice(enable) }
				.setNegativeButton(android.R.string.cancel) { _, _ -> ignoreClick() }
				.setOnCancelListener { ignoreCancel() }
				.create(), activity)
	}

	private fun applyTestModeChoice(enable: Boolean) {
		switchTestModeConfirmed(enable)
	}

	private fun ignoreClick() {
	}

	private fun ignoreCancel() {
	}

	/**
	 * The currency text is appended with no space. For example, 5 and "EUR" become "5.00EUR".
	 */
	private fun formatAmount(amount: BigDecimal, currency: String): String {
		return amountFormat.format(amount) + currency
	}

	private fun createListView(activity: Activity, items: java.util.ArrayList<Spanned>, single: Boolean): ListView {
		val listView = ListView(activity)
		val adapter: ArrayAdapter<*>
		// App layouts for single-choice and plain list items
		if (single) {
			adapter = ArrayAdapter(activity,
					2131558538, android.R.id.text1, items)
			listView.choiceMode = ListView.CHOICE_MODE_SINGLE
		} else {
			adapter = ArrayAdapter(activity,
					2131558537, android.R.id.text1, items)
		}
		listView.adapter = adapter
		return listView
	}

	/**
	 * Returns the login state as it was before this call. If it opens the login activity, the
	 * payment continues later in onActivityResult under REQUEST_SUMUP_LOGIN. For example, when not
	 * logged in it returns false, so createTransaction does not call startSumupTransaction.
	 */
	private fun ensureLoggedIn(activity: Activity, forceReLogin: Boolean): Boolean {
		val isLoggedIn = SumUpAPI.isLoggedIn()
		Log.i(TAG, "ensureSumupLoggedIn: isLoggedIn $isLoggedIn forceReLogin $forceReLogin")
		if (forceReLogin || !isLoggedIn) {
			setState(TransactionState2.LOGGING_IN, "in Arbeit", "Anmeldung...", "")
			SumUpAPI.openLoginActivity(activity, SumUpLogin.builder(affiliateKey!!).accessToken(accessToken).build(), REQUEST_SUMUP_LOGIN)
		}
		return isLoggedIn
	}

	/**
	 * Works only from IDLE. It fetches fresh tokens and then, if already logged in, lets
	 * scanner.isReady decide whether a login is still needed; a false result opens the login
	 * activity.
	 */
	private fun loginSumup(activity: Activity, scanner: ScannerListener) {
		Log.i(TAG, "loginSumup: ")
		if (state != TransactionState2.IDLE) {
			Log.w(TAG, "loginSumup: Invalid state $state")
			scanner.showError("Invalid state")
			return
		}
		retryCount = 0
		setState(TransactionState2.LOGGING_IN, "Anmeldung", "Authorisierung abrufen", "")
		HttpTool.performGet(config, "/vsbox_request_token?mobile_id=$mobileId", object : ResponseCallback {

			override fun onResponse(statusCode: Int, responseHeaders: ResponseHeaders, body: String?) {
				if (statusCode in 200..299) {
					Log.i(TAG, "onResponse: $statusCode")
					val json = objectMapper?.readTree(body)
					val affiliateKey = json?.get("affiliate_key")?.asText()
					val accessToken = json?.get("access_token")?.asText()
					this@SumupSupport.affiliateKey = affiliateKey
					this@SumupSupport.accessToken = accessToken
					// Both keys must be present. If either is missing, the user sees a server
					// error with the status code, even when the status was 2xx.
					if (this@SumupSupport.affiliateKey != null && this@SumupSupport.accessToken != null) {
						var needsLogin = !SumUpAPI.isLoggedIn()
						if (!needsLogin) {
							setState(TransactionState2.IDLE, "", "", "")
							needsLogin = !scanner.isReady()
						}
						if (needsLogin) openSumupLogin(activity, scanner)
					} else {
						Log.w(TAG, "createSumupTransaction#onResponse: Keys/Tokens missing")
						setState(TransactionState2.IDLE, "Fehlgeschlagen", "Serverfehler $statusCode", "")
						scanner.showError("Serverfehler $statusCode")
					}
				} else {
					Log.w(TAG, "loginSumup#onResponse $statusCode ")
					setState(TransactionState2.IDLE, "Fehlgeschlagen", "Serverfehler $statusCode", "")
					scanner.showError("Serverfehler $statusCode")
				}
			}

			override fun onFailure(error: Exception, message: String) {
				Log.w(TAG, "loginSumup#onFailure: $message")
				setState(TransactionState2.IDLE, "Fehlgeschlagen", message, "")
				scanner.showError("Network failed")
			}
		})
	}

	/**
	 * Does nothing if test mode was already turned off, for example by the dialog, before the
	 * timer fired.
	 */
	private fun onTestModeTimeout() {
		Log.i(TAG, "testModeTimer")
		if (!testMode) return
		testMode = false
		setState(TransactionState2.IDLE, "SumUp ausprobieren", "ist beendet (Timeout)", "")
		notifyHandler()
	}

	/**
	 * Cancels any pending timer. A positive value in seconds posts a new one, so 600 gives 600000
	 * ms, while 0 only cancels. Without a service handler nothing is scheduled or cancelled.
	 */
	private fun scheduleTestModeTimeout(timeout: Long) {
		val handler: Handler = terminalService?.handler ?: return
		handler.removeCallbacks(testModeTimeoutRunnable)
		if (timeout > 0) handler.postDelayed(testModeTimeoutRunnable, timeout * 1000)
	}

	/**
	 * Same cancel-then-post pattern, so only one reset is ever pending.
	 */
	private fun resetStateDelayed(delayInS: Long) {
		val handler = terminalService?.handler ?: return
		handler.removeCallbacks(resetStateRunnable)
		handler.postDelayed(resetStateRunnable, delayInS * 1000)
	}

	/**
	 * Reports the checkout outcome to the backend. When a trip type is set, the POST waits for
	 * TaskRunner's trip points. If that lookup fails, the trip object is still sent, but without
	 * start or destination data.
	 */
	private fun onTransactionDone(resultCode: Int, sumupMsg: String) {
		Log.i(TAG, "sumupTransactionDone: $resultCode")
		setState(TransactionState2.IDLE, "Abgeschlossen", sumupMsg, "")
		val mapper = objectMapper
		if (mapper == null) {
			Log.e(TAG, "sumupTransactionDone: mObjectMapper must not be null")
			return
		}
		val request = mapper.createObjectNode()
		request
				.put("mobile_id", mobileId)
				.put("welvorix_transaction_id", transactionId)
				.put("code", resultCode)
				.put("sumup_msg", sumupMsg)

		// The trip amounts come from the fields stored by createTransaction.
		if (tripType > -1){
			val trip = mapper.createObjectNode()
			request.set<JsonNode>("trip", trip)
			trip.put("trip_type", tripType)
			trip.put("amount", totalAmount)
			trip.put("tip_amount", tipAmount)
			TaskRunner.requestTripPoints { success, start, end ->
				if (success){
					if (start != null){
						trip.put("start_time", start.timestamp)
						trip.put("start_latitude", start.location?.latitude)
						trip.put("start_longitude", start.location?.longitude)
						val startAddr: ArrayNode = trip.putArray("start_addr")
						for (line in start.addressLines) startAddr.add(line)
					}
					if (end != null){
						trip.put("dest_time", end.timestamp)
						trip.put("dest_latitude", end.location?.latitude)
						trip.put("dest_longitude", end.location?.longitude)
						val destAddr: ArrayNode = trip.putArray("dest_addr")
						for (line in end.addressLines) destAddr.add(line)
					}
				}
				sendTransactionDone(request)
			}
		} else sendTransactionDone(request)
	}

	/**
	 * Posts message 21 to the service handler so it picks up the new display state.
	 */
	private fun notifyHandler() {
		terminalService?.handler?.sendEmptyMessage(21)

	}

	/**
	 * Writes directly through applyDisplayState, so the duplicate check, the progress report and
	 * the timer restart in setState are all skipped.
	 */
	private fun resetAfterTimeout() {
		applyDisplayState("", "", "", state)
		notifyHandler()
	}

	/**
	 * Only line1 and line2 are pushed to the service's transactionState. line3 reaches callers
	 * only through displayLines.
	 */
	private fun applyDisplayState(line1: String, line2: String, line3: String, state: TransactionState2) {
		this.line1 = line1
		this.line2 = line2
		this.line3 = line3
		this.state = state
		terminalService?.transactionState?.setPrimaryLine(this.line1)
		terminalService?.transactionState?.setSecondaryLine(this.line2)
	}

	/**
	 * Accepts null. In that case reloadConfig returns early and the previous config is kept.
	 */
	fun setService(newService: TerminalService?) {
		Log.i(TAG, "setService")
		terminalService = newService
		newService?.transactionState?.setTdPay(false)
		reloadConfig()
	}

	/**
	 * Despite their names, "delay" holds the status text and "extra" holds the timer length in
	 * seconds. Turning test mode on starts a 600-second timer; turning it off passes 0, which
	 * cancels the timer.
	 */
	private fun switchTestModeConfirmed(enable: Boolean) {
		Log.i(TAG, "switchToSumupTestModeConfirmed: $enable ($testMode)")
		if (testMode == enable) return // Not changed
		testMode = enable
		val (delay, extra) = if (enable) Pair("ist aktiv", 600L)
		else Pair("ist beendet", 0L)
		scheduleTestModeTimeout(extra)
		setState(TransactionState2.IDLE, "Sumup ausprobieren", delay, "")
	}

	/**
	 * Shows the result text from requestLatestReceipts. Closing the dialog either way clears the
	 * display.
	 */
	private fun showReceiptDuplicateDialog(activity: Activity, resultCode: Int, resultMessage: String) {
		Log.i(TAG, "receiptDuplicateDialog: $resultCode $resultMessage")
		val messageView = TextView(activity)
		messageView.text = resultMessage
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
		PayManager.showDialog(AlertDialog.Builder(activity)
				.setTitle("Belegdruck")
				.setView(messageView)
				.setPositiveButton(android.R.string.ok) { _, _ -> resetStateOnOk() }
				.setOnCancelListener { resetStateOnCancel() }
				.create(), activity)
	}

	private fun resetStateOnOk() {
		setState(TransactionState2.IDLE, "", "", "")
	}

	private fun resetStateOnCancel() {
		setState(TransactionState2.IDLE, "", "", "")
	}

	/**
	 * The status line is set before the config check. With no config, the listener is never called
	 * and the line stays until the reset timer clears it.
	 */
	private fun requestLatestReceipts(statusListener: StatusListener) {
		Log.i(TAG, "requestLatestReceipts...")
		setState(TransactionState2.IDLE, "Beleg drucken", "Beleg wird angefordert...", "")
		val args = "/vsbox_get_latest_receipts?mobile_id=$mobileId"
		val config = config
		if (config == null) {
			Log.e(TAG, "requestLatestReceipts: no context")
			return
		}
		HttpTool.performGet(config, args, object : ResponseCallback {

			override fun onResponse(statusCode: Int, responseHeaders: ResponseHeaders, body: String?) {
				try {
					if (statusCode != 200) {
						statusListener.onStatus(statusCode, "Server Fehler $statusCode")
						return
					}
					Log.i(TAG, "requestLatestReceipts#onResponse: $statusCode $body")
					val json = objectMapper?.readTree(body)
					val lines = json?.get("display_msgs")
					if (lines != null) {
						val thirdLine = if (lines.size() > 2) lines.get(2).asText("") else ""
						val displayText1 = lines.get(0).asText()
						val displayText2 = lines.get(1).asText()
						setState(TransactionState2.IDLE, displayText1, displayText2, thirdLine)
					}

					val receipt = json?.get("receipt_base64")
					// A missing or JSON-null receipt is reported with code 0 and nothing is
					// printed. Otherwise the printer buffer is reset before the receipt data is
					// handled.
					if (receipt == null || receipt.isNull) statusListener.onStatus(0, "Kein Beleg vorhanden") else {
						PrinterSupport.reset()
						PrinterSupport.handleJsonData(receipt)
						PrinterSupport.updateDisplay("", "", "")
						statusListener.onStatus(0, "Beleg wird gedruckt")
					}
				} catch (e: Exception) {
					statusListener.onStatus(0, "Interner Fehler")
					setState(TransactionState2.IDLE, "Fehler", "beim Belegdruck", "")
					Log.e(TAG, "requestLatestReceipts#onResponse: Exception", e)
				}
			}

			override fun onFailure(error: Exception, message: String) {
				setState(TransactionState2.IDLE, "", "", "")
				statusListener.onStatus(0, message)
				Log.i(TAG, "requestStorno#onFailure: $message")
			}
		})
	}

	/**
	 * Converting stornoItem to a string inserts its plain text, without spans, into the question.
	 */
	private fun confirmStorno(activity: Activity, transaction: String, stornoItem: Spanned) {
		val msg = "Buchung\n$stornoItem\nendgültig stornieren?"
		val messageView = TextView(activity)
		messageView.text = msg
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
		PayManager.showDialog(AlertDialog.Builder(activity)
				.setTitle("Buchung stornieren")
				.setView(messageView)
				.setPositiveButton(android.R.string.ok) { _, _ -> onStornoOk(transaction) }
				.setNegativeButton(android.R.string.cancel) { _, _ -> onConfirmStornoNegative() }
				.setOnCancelListener { onConfirmStornoDismiss() }
				.create(), activity)
	}

	private fun onStornoOk(transaction: String) {
		requestStorno(transaction)
	}

	private fun onConfirmStornoNegative() {
		requestStorno(null)
	}

	private fun onConfirmStornoDismiss() {
		requestStorno(null)
	}

	/**
	 * A null transaction means the user cancelled, so only the log line runs. Display lines from
	 * the response are applied only when at least two exist. The cash register receipt is printed
	 * before the receipt text.
	 */
	private fun requestStorno(transaction: String?) {
		Log.i(TAG, "requestStorno: $transaction")
		if (transaction == null) return
		val url = "/vsbox_refund_transaction?mobile_id=" + mobileId +
				"&welvorix_transaction_id=" + transaction
		HttpTool.performGet(config, url, object : ResponseCallback {

			override fun onResponse(statusCode: Int, responseHeaders: ResponseHeaders, body: String?) {
				if (statusCode != 200) {
					setState(TransactionState2.IDLE, "Storno", "Serverfehler $statusCode", "")
					return
				}
				try {
					val json = objectMapper?.readTree(body)
					val lines = json?.get("display_msgs")
					if (lines != null && lines.size() > 1) {
						val displayText1 = lines.get(0).asText("")
						val displayText2 = lines.get(1).asText("")
						var displayText3 = ""
						if (lines.size() > 2) {
							displayText3 = lines.get(2).asText("")
						}
						setState(TransactionState2.IDLE, displayText1, displayText2, displayText3)
					}
					PrinterSupport.reset()
					PrinterSupport.handleJsonData(json?.get("cash_register_receipt"))
					PrinterSupport.handleJsonData(json?.get("receipt_text"))
					PrinterSupport.updateDisplay("", "", "")
				} catch (e: Exception) {
					setState(TransactionState2.IDLE, "Storno", "Interner Fehler", "")
					Log.e(TAG, "sumupTransactionDoneWithReceipt#onResponse: Exception", e)
				}
			}

			override fun onFailure(error: Exception, message: String) {
				setState(TransactionState2.IDLE, "Storno", message, "")
				Log.i(TAG, "requestStorno#onFailure: ")
			}
		})
	}

	/**
	 * Shows that the switch is in progress, then asks the backend to change the provider for this
	 * mobile id.
	 */
	private fun switchProvider(message: String, newProvider: String, enableSumUp: Boolean) {
		setState(TransactionState2.IDLE, "Wechseln zu", message, "")
		val args = "/vsbox_set_provider?mobile_id=$mobileId&provider=$newProvider"

		HttpTool.performGet(config, args, object : ResponseCallback {
			override fun onResponse(statusCode: Int, responseHeaders: ResponseHeaders, body: String?) {
				try {
					Log.i(TAG, "switchToSumup#onResponse: $statusCode $body")
					if (statusCode == 200) {
						val json = objectMapper?.readTree(body)
						if (json == null) {
							setState(TransactionState2.IDLE, "Fehler", "beim Providerwechsel", "")
							Log.e(TAG, "switchToSumup#onResponse: invalid response")
							return
						}
						// path(...).asInt() also yields 0 when result_code is absent. Only in the
						// 0 case is the flag stored and message 39 posted.
						if (json.path("result_code").asInt() == 0) {
							val editor = VsBoxTools.getSharedPreferences().edit()
							editor.putBoolean("SumupPayment.enable", enableSumUp)
							editor.apply()
							notifyProviderChanged()
						}

						// Missing display_msgs entries come back as "" through path, so the lines
						// are always set once the response parses.
						val line1 = json.path("display_msgs").path(0).asText()
						val line2 = json.path("display_msgs").path(1).asText()
						setState(TransactionState2.IDLE, line1, line2, "")
					} else {
						setState(TransactionState2.IDLE, "Providerwechsel", "nicht möglich", "")
					}
				} catch (e: Exception) {
					setState(TransactionState2.IDLE, "Fehler", "beim Providerwechsel", "")
					Log.e(TAG, "switchToSumup#onResponse: Exception", e)
				}
			}

			override fun onFailure(error: Exception, message: String) {
				setState(TransactionState2.IDLE, "Providerwechsel", message, "")
				Log.i(TAG, "switchToSumup#onFailure: ")
			}
		})
	}

	/**
	 * A null filter leaves out the parameter. When there is no config, the callback is never
	 * called.
	 */
	private fun requestTransactionList(filter: String?, callback: (Boolean, JsonNode?) -> Unit) {
		var args = "/vsbox_list_transactions?mobile_id=$mobileId"
		if (filter != null) args += "&filter=$filter"

		val config = config
		if (config == null) {
			Log.e(TAG, "requestLatestReceipts: no context")
			return
		}
		HttpTool.performGet(config, args, object : ResponseCallback {

			override fun onResponse(statusCode: Int, responseHeaders: ResponseHeaders, body: String?) {
				try {
					Log.i(TAG, "sumupGetTransactionHistory#onResponse: $body")
					if (statusCode != 200) {
						setState(TransactionState2.IDLE, "Fehlgeschlagen", "Serverfehler $statusCode", "")
						callback(false, null)
						return
					}
					// If there is no objectMapper, the method returns without calling the
					// callback.
					val json = objectMapper?.readTree(body) ?: return
					callback(true, json)
				} catch (e: Exception) {
					callback(false, null)
					Log.e(TAG, "sumupTransactionDoneWithReceipt#onResponse: Exception", e)
				}
			}

			override fun onFailure(error: Exception, message: String) {
				Log.i(TAG, "sumupGetTransactionHistory#onFailure: $message")
				setState(TransactionState2.IDLE, "Belegdruck", message, "")
				callback(false, null)
			}
		})
	}

	/**
	 * Prints up to three receipts, in order: cash register receipt, receipt text, trip receipt.
	 * Each comes from the response if present. Display lines need at least two entries.
	 */
	private fun sendTransactionDone(request: ObjectNode) {
		setState(TransactionState2.IDLE, "Belege", "werden abgerufen", "")

		HttpTool.performPost(config, "/vsbox_transaction_done", request.toString(), object : ResponseCallback {

			override fun onResponse(statusCode: Int,
									responseHeaders: ResponseHeaders, body: String?) {
				Log.i(TAG, "sumupTransactionDone#onResponse: $statusCode $body")
				if (statusCode != 200) {
					setState(TransactionState2.IDLE, "Belegdruck", "Serverfehler $statusCode", "")
					return
				}
				try {
					val mapper = objectMapper
					val jsonTxResponse = if (mapper == null) null else mapper.readTree(body)
					val lines = if (jsonTxResponse != null) jsonTxResponse.get("display_msgs") else null
					if (lines != null && lines.size() > 1) {
						val displayText1 = lines.get(0).asText("")
						val displayText2 = lines.get(1).asText("")
						val displayText3 =
								if (lines.size() > 2) lines.get(2).asText("") else ""
						setState(TransactionState2.IDLE, displayText1, displayText2, displayText3)
					}
					PrinterSupport.reset()
					PrinterSupport.handleJsonData(jsonTxResponse?.get("cash_register_receipt"))
					PrinterSupport.handleJsonData(jsonTxResponse?.get("receipt_text"))
					PrinterSupport.handleJsonData(jsonTxResponse?.get("trip_receipt"))
					PrinterSupport.updateDisplay("", "", "")
				} catch (e: Exception) {
					setState(TransactionState2.IDLE, "Belegdruck", "Interner Fehler", "")
					Log.e(TAG, "sumupTransactionDoneWithReceipt#onResponse: Exception", e)
				}
			}

			override fun onFailure(error: Exception, message: String) {
				setState(TransactionState2.IDLE, "Belegdruck", message, "")
				Log.w(TAG, "sumupTransactionDone#onFailure: ", error)
			}
		})

		// Cleared right after the POST is queued, before its response. The request node already
		// carries the id, but later progress reports send an empty welvorix_transaction_id.
		transactionId = ""
	}

	/**
	 * The listener is set before the activity is launched. A result code of 1 counts as success
	 * and calls isReady; any other code shows the error.
	 */
	private fun openSumupLogin(activity: Activity, scanner: ScannerListener) {
		val login = SumUpLogin.builder(affiliateKey!!).accessToken(accessToken).build()
		resultListener = object : IntListener {
			override fun onResult(result: Int) {
				if (1 == result) {
					setState(TransactionState2.IDLE, "Anmeldung", "ok", "")
					scanner.isReady()
				} else {
					setState(TransactionState2.IDLE, "Anmeldung", "Fehler $result", "")
					scanner.showError("login failed")
				}
			}
		}
		SumUpAPI.openLoginActivity(activity, login, REQUEST_SUMUP_TERMINAL_LOGIN)
	}

	/**
	 * Uses the amount, tip, currency, title and transactionId stored by createTransaction and its
	 * response. Unless receipts is "SUMUP", the SDK's success screen is skipped as well as the
	 * failed screen.
	 */
	private fun startSumupTransaction(activity: Activity) {
		Log.i(TAG, "sumupTerminalTransaction...")
		setState(TransactionState2.IN_TRANSACTION, "in Arbeit", "Transaktion...", "")

		val printSumUp = ConfigStore.getSection("SumupPayment").path("receipts").asText() == "SUMUP"
		val builder = SumUpPayment.builder()
				.total(totalAmount)
				.currency(currency)
				.tip(tipAmount)
				.title(title)
				.addAdditionalInfo("Wagen", mobileAlias)
				.foreignTransactionId(transactionId)
				.skipFailedScreen()
		if (!printSumUp) builder.skipSuccessScreen()
		SumUpAPI.checkout(activity, builder.build(), REQUEST_SUMUP_TRANSACTION)
	}

	/**
	 * tripType indexes the configured products to get the id sent to the backend. An out-of-range
	 * or negative index leaves the id at -1.
	 */
	fun createTransaction(activity: Activity, amount: BigDecimal, tip: BigDecimal?, tripType: Int) {
		Log.i(TAG, "createSumupTransaction: $amount $tip $tripType")
		val productsJsonArray = ConfigStore.getSection("SumupPayment").get("products")
		var tripTypeId = -1
		if (productsJsonArray != null && productsJsonArray.size() > tripType && tripType > -1) tripTypeId = productsJsonArray.get(tripType).get("id").asInt()

		if (state != TransactionState2.IDLE) {
			Log.w(TAG, "createSumupTransaction: Invalid state $state")
			return
		}
		// BigDecimal equality includes scale, so 1.010 is rejected, while 1.01 passes.
		if (isTestMode && amount != BigDecimal("1.01")) {
			setState(TransactionState2.IDLE, "Betrag $amount nicht erlaubt.", "Im Test nur 1.01 möglich", "")
			return
		}
		retryCount = 0
		setState(TransactionState2.CREATE_TRANSACTION, "in Arbeit", "Vorgang anfordern", "")
		totalAmount = amount
		val tipValue = if (tip == null) BigDecimal("0.00") else tip
		tipAmount = tipValue
		this.tripType = tripTypeId

		var args = "/vsbox_create_transaction?mobile_id=$mobileId&amount=$amount&tip=$tipValue&trip_type=$tripTypeId"
		if (isTestMode) args += "&test_mode=true"
		HttpTool.performGet(config, args, object : ResponseCallback {

			override fun onResponse(statusCode: Int, responseHeaders: ResponseHeaders, body: String?) {
				if (statusCode in 200..299) {
					Log.i(TAG, "onResponse: $statusCode")
					val json = objectMapper?.readTree(body)
					val affiliateKey = json?.get("affiliate_key")?.asText()
					val accessToken = json?.get("access_token")?.asText()
					val transactionId = json?.get("welvorix_transaction_id")?.asText()
					this@SumupSupport.transactionId = transactionId
					val currencyCode = json?.get("currency")?.asText()
					// Any currency other than "CHF", including a missing one, falls back to EUR.
					currency = if (currencyCode == "CHF") SumUpPayment.Currency.CHF else SumUpPayment.Currency.EUR
					title = json?.get("title")?.asText() ?: ""
					this@SumupSupport.affiliateKey = affiliateKey
					this@SumupSupport.accessToken = accessToken
					if (this@SumupSupport.affiliateKey == null || this@SumupSupport.accessToken == null || this@SumupSupport.transactionId == null) {
						Log.w(TAG, "createSumupTransaction#onResponse: Keys/Tokens missing")
						setState(TransactionState2.IDLE, "Fehlgeschlagen", "Serverfehler $statusCode", "")
					} else if (ensureLoggedIn(activity, false))
						startSumupTransaction(activity)

				} else {
					setState(TransactionState2.IDLE, "Fehlgeschlagen", "Serverfehler $statusCode", "")
				}
			}

			override fun onFailure(error: Exception, message: String) {
				Log.w(TAG, "createSumupTransaction#onFailure: $message")
				setState(TransactionState2.IDLE, "Fehlgeschlagen", message, "")
			}
		})
	}

	/**
	 * Without an intent, code is -1 and msg is the fallback text. This is what happens when the
	 * user leaves the SDK screen.
	 */
	fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
		val code = intent?.extras?.getInt("smp-result-code") ?: -1
		val msg = intent?.extras?.getString("smp-message") ?: "no Intent (Home Button?)"
		Log.i(TAG, "onSumupActivityResult: $requestCode -> $code $intent")

		when (requestCode) {
			// A successful login (code 1) goes straight to checkout. Any other code ends the
			// transaction and reports that login code.
			REQUEST_SUMUP_LOGIN -> if (1 == code) startSumupTransaction(activity) else onTransactionDone(code, msg)
			REQUEST_SUMUP_TRANSACTION ->
				// Retry once via a fresh login
				if (5 == code || 2 == code) {
					if (retryCount++ < 1) {
						Log.w(TAG, "onSumupActivityResult: Retrying from login")
						ensureLoggedIn(activity, true)
					} else {
						Log.w(TAG, "onSumupActivityResult: too many retries")
						onTransactionDone(code, msg)
					}
				} else {
					onTransactionDone(code, msg)
				}
			REQUEST_SUMUP_READER_PAGE -> {
				Log.i(TAG, "onSumupActivityResult: SUMUP_READER_PAGE_RESULT")
				setState(TransactionState2.IDLE, "", "", "")
			}
			// The result is forwarded to whichever listener showReaderPage or openSumupLogin
			// installed last.
			REQUEST_SUMUP_TERMINAL_LOGIN -> resultListener?.onResult(code)
		}
	}

}
