/*
 * Runs a voucher redemption screen: the user either scans a QR code or types a nine-digit code,
 * the code is checked and queried, and then it can be cashed. Every screen change goes through
 * setProgressState. It writes the display text to the session, renders it in the WebView, sets the
 * buttons for the new state and stores that state last. Progress is kept in the VoucherManager
 * reached through the host TerminalActivity's service, so updateState can rebuild the screen from
 * it after the view is recreated. ScannerView delivers scans to handleResult, and a main-looper
 * handler holds the cash timeout.
 */
package welvorix.sboxapp

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.zxing.Result as ScanResult
import app.device.PermissionHelper
import app.device2.VoucherHelpHtml
import app.device2.VoucherHtml
import app.device2.VoucherState
import java.util.HashMap
import scanner.ScannerView

class VoucherFragment : Fragment(), ScannerView.ResultHandler {

    /**
     * Assumes the host activity is a TerminalActivity. It returns null when there is no activity,
     * no service or no offer handler, and every caller returns early on null, so UI actions do
     * nothing until a session exists.
     */
    private fun getSession(): VoucherManager? {
        return if(activity != null && (activity as TerminalActivity).service != null
            && (activity as TerminalActivity).service.getOfferHandler() != null
        ) (activity as TerminalActivity).service.getOfferHandler() else null
    }

    /**
     * Created on the first scan and reused for as long as it stays attached to the current
     * scannerFrameLayout.
     */
    private var mScannerView: ScannerView? = null

    /**
     * These views are assigned in onCreateView, so any method that touches them before the view
     * exists throws.
     */
    private lateinit var webView: WebView
    private lateinit var abortButton: Button
    private lateinit var scanButton: Button
    private lateinit var submitButton: Button
    private lateinit var codeEditText: EditText


    private fun startScanning() {
        Log.i("Voucher", "startScanning()")

        // scannerView in bestehendes Layout integrieren
        val scannerFrameLayout: FrameLayout = requireView().findViewById<FrameLayout>(R.id.scannerFrameLayout)!!
        // A new ScannerView is created when none exists or when the old one belongs to an earlier
        // view hierarchy. Otherwise the attached one is simply shown again.
        if(mScannerView == null || mScannerView!!.parent !== scannerFrameLayout) {
            mScannerView = ScannerView(context)
            scannerFrameLayout.addView(mScannerView)
        } else {
            mScannerView!!.visibility = View.VISIBLE
        }
        // Register ourselves as a handler for scan results.
        mScannerView!!.setResultHandler(this)
        // Start camera
        mScannerView!!.startCamera()

        // Manual entry is locked and the page is hidden while the camera is live, so a typed code
        // cannot compete with a scan.
        codeEditText.clearFocus()
        codeEditText.isEnabled = false
        webView.visibility = View.GONE

        scanButton.isEnabled = false
        abortButton.isEnabled = true
    }

    private fun stopScanning() {
        Log.i("Voucher", "stopScanning()")
        // Without a session it returns before touching any view, so the buttons keep their
        // previous state.
        val session = this.getSession() ?: return
        // It is called from several transitions, so the camera is released only if the stored
        // state is still scanning. The button resets below apply in every case.
        if (session.getProgressState() === VoucherState.VS_SCANNING) {
            mScannerView?.let {
                it.visibility = View.GONE
                it.releaseCamera()
                it.stopCamera()
            }
        }
        webView.visibility = View.VISIBLE

        scanButton.isEnabled = true
        abortButton.isEnabled = false
        submitButton.isEnabled = false
    }

    /**
     * Reached through VS_CASH_VOUCHER. All controls are locked while the "voucherSubmit" operation
     * is outstanding.
     */
    private fun startCashVoucher() {
        Log.i("Voucher", "startCashVoucher()")
        stopScanning()
        webView.visibility = View.VISIBLE

        scanButton.isEnabled = false
        abortButton.isEnabled = false
        submitButton.isEnabled = false
        codeEditText.clearFocus()
        codeEditText.isEnabled = false
        getSession()?.sendOperation("voucherSubmit")
        // Mock voucher cash acknowledgement. Give up after ten seconds
        mHandler.postDelayed(mockCashRunnable, 10000)
    }

    /**
     * It fires only if no state change happens within the delay, because setProgressState removes
     * it on every real transition and onStop removes it too.
     */
    private val mockCashRunnable = Runnable {
        Log.i("Voucher", "mockVoucherCashed")
        setProgressState(VoucherState.VS_IDLE, VoucherHelpHtml.getHelpHtml(), false)
    }

    // Luhn checksum over the digits of the code
    private fun isValidChecksum(code: String): Boolean {
        // Digits at odd positions from the right are added as they are, and the others are
        // doubled, minus 9 if over 9. For "123456782" the plain digits give 2+7+5+3+1=18, the
        // doubled ones give 7+3+8+4=22, and the total of 40 passes.
        var checksum = 0
        for (i in code.length - 1 downTo 0 step 2) {
            // Characters are not checked to be digits, so any character adds its code's offset
            // from '0'.
            checksum += code[i].code - '0'.code
        }
        for (i in code.length - 2 downTo 0 step 2) {
            val doubled = (code[i].code - '0'.code) * 2
            checksum += if (doubled > 9) doubled - 9 else doubled
        }
        // An empty string yields 0 and would pass, but handleManualCode requires nine characters
        // first.
        return checksum % 10 == 0
    }

    private fun handleManualCode(code: String) {
        Log.i("Voucher", "handleManualCode()")
        val session = this.getSession() ?: return
        // The QR code is cleared first so that a typed code replaces any earlier scan.
        session.setVoucherQrCode(null)
        // A valid code moves to VS_QUERYING_VOUCHER, which sends "voucherQuery". An invalid code
        // clears both codes and beeps.
        if (code.length == 9 && isValidChecksum(code)) {
            session.setVoucherAbrufCode(code)
            setProgressState(
                VoucherState.VS_QUERYING_VOUCHER,
                VoucherHtml.getCheckingHtml(),
                false
            )
        } else {
            session.clearVoucherCodes()
            setProgressState(
                VoucherState.VS_ERROR_INPUT,
                VoucherHtml.getInvalidCodeHtml(),
                true
            )
        }
    }

    /**
     * Rebuilds the screen from the session. A session still in VS_NEW starts at idle with the help
     * text. Otherwise the stored state is swapped for VS_NEW so that setProgressState sees a
     * change and re-runs that state's branch, including any operation the branch sends.
     */
    private fun updateState() {
        if (activity != null && (activity as TerminalActivity).service != null) {
            val session = getSession() ?: return
            Log.i("Voucher", "updateState(): $session")
            val currentState = session.getProgressState()
            if (currentState === VoucherState.VS_NEW) {
                setProgressState(VoucherState.VS_IDLE, VoucherHelpHtml.getHelpHtml(), false)
            } else {
                session.setProgressState(VoucherState.VS_NEW)
                setProgressState(currentState, session.getDisplayText(), false)
            }
        } else {
            Log.i("Voucher", "updateState(): no activity / service")
        }
    }

    /**
     * Takes the state from getCurrentProgressState, not getProgressState. It beeps only when
     * getVoucherBeep() is exactly true, so null counts as no beep.
     */
    fun onOptiTaxResult(){
        Log.i("Voucher", "onOptiTaxResult")
        if (activity != null && (activity as TerminalActivity).service != null) {
            val session = getSession() ?: return
            setProgressState(session.getCurrentProgressState(), session.getVoucherHtml(), session.getVoucherBeep() == true)
        } else {
            Log.i("Voucher", "updateState(): no activity / service")
        }
    }

    fun refreshView() {
        Log.i("Voucher", "refreshView()")
        if (activity != null) {
            this.updateState()
        }
    }

    /**
     * The text and the refresh are applied even when the state is unchanged, so a same-state call
     * just redraws the page. The work after the early return runs only on a real change.
     */
    private fun setProgressState(newState: VoucherState, newDisplayText: String?, doBeep: Boolean) {
        Log.i("Voucher", "setProgressState " + newState.name)
        val session = this.getSession() ?: return
        session.setDisplayText(newDisplayText)
        // Null text keeps the current page, which is how the scanning transition leaves it in
        // place.
        if (newDisplayText != null) {
            webView.loadData(this.renderHtml(newDisplayText), "text/html; charset=utf-8", "utf-8")
        }
        if (doBeep) {
            session.refresh()
        }
        val oldState = session.getProgressState()
        if (oldState === newState) {
            return
        }
        // A pending session timer and the cash timeout are cancelled on each real change so they
        // cannot override the new state.
        session.cancelTimer()
        mHandler.removeCallbacks(mockCashRunnable)
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // The keyboard is hidden on every transition, whichever view currently holds focus.
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        when (newState) {
            VoucherState.VS_NEW -> {
                scanButton.isEnabled = true
                abortButton.isEnabled = false
                submitButton.isEnabled = false
                codeEditText.clearFocus()
                codeEditText.isEnabled = true
            }
            // stopScanning also resets the buttons, so this branch only has to reset the code
            // field and clear the codes.
            VoucherState.VS_IDLE -> {
                this.stopScanning()
                session.clearVoucherCodes()
                codeEditText.isEnabled = true
                codeEditText.setText("")
                codeEditText.clearFocus()
            }
            // Entered from the code field's focus listener. Submit stays off until a valid code
            // has been queried.
            VoucherState.VS_MANUAL_INPUT -> {
                scanButton.isEnabled = false
                abortButton.isEnabled = true
                submitButton.isEnabled = false
            }
            VoucherState.VS_SCANNING -> {
                this.startScanning()
            }
            VoucherState.VS_QUERYING_VOUCHER -> {
                this.startQueryVoucher()
            }
            VoucherState.VS_CAN_CASH_VOUCHER -> {
                codeEditText.clearFocus()
                codeEditText.isEnabled = false
                scanButton.isEnabled = false
                abortButton.isEnabled = true
                submitButton.isEnabled = true
            }
            VoucherState.VS_CASH_VOUCHER -> {
                this.startCashVoucher()
            }
            VoucherState.VS_ERROR_INPUT -> {
                this.stopScanning()
                codeEditText.clearFocus()
                abortButton.isEnabled = true
                scanButton.isEnabled = true
                submitButton.isEnabled = false
                codeEditText.isEnabled = true
            }
            // The timer set here is cancelled by the next real transition, for example when the
            // abort button is pressed first.
            VoucherState.VS_VOUCHER_CASHED -> {
                codeEditText.clearFocus()
                abortButton.isEnabled = true
                scanButton.isEnabled = false
                submitButton.isEnabled = false
                codeEditText.isEnabled = false
                // Afterwards return to idle with the help text
                session.startTimer(
                    VoucherState.VS_IDLE,
                    VoucherHelpHtml.getHelpHtml(),
                    10)
            }
            else -> {
            }
        }
        // This is stored last, so every branch above still reads the old state from the session.
        // stopScanning depends on that to release the camera when leaving VS_SCANNING.
        session.setProgressState(newState)
    }

    /**
     * Bound to the main looper so the timeout runnable updates views on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Locks every control while "voucherQuery" is outstanding. The code to query was stored in the
     * session before this state was set.
     */
    private fun startQueryVoucher() {
        Log.i("Voucher", "startQueryVoucher()")
        stopScanning()
        webView.visibility = View.VISIBLE

        scanButton.isEnabled = false
        abortButton.isEnabled = false
        submitButton.isEnabled = false
        codeEditText.clearFocus()
        codeEditText.isEnabled = false

        val session = getSession() ?: return
        session.sendOperation("voucherQuery")
    }

    /**
     * The scanned text is parsed as a URI and accepted only if one path segment matches the
     * expected name and an abrufcode query parameter exists. Unlike a typed code, the scanned code
     * is not checksum-tested. A missing parameter throws into the catch, which shows the same
     * invalid-QR page but leaves the stored codes as they are.
     */
    override fun handleResult(rawResult: ScanResult?) {
        Log.i("Voucher", "handleResult: " + rawResult?.barcodeFormat + " " + rawResult?.text)
        try {
            val uri = Uri.parse(rawResult?.text)
            val session = this.getSession() ?: return
            if (uri.pathSegments.contains("deutschebahn-voucher")) {
                val code = uri.getQueryParameter("abrufcode") ?: throw IllegalArgumentException("abrufcode missing")
                codeEditText.setText(code)
                session.setVoucherAbrufCode(code)
                session.setVoucherQrCode(rawResult?.text)
                setProgressState(VoucherState.VS_QUERYING_VOUCHER, VoucherHtml.getCheckingHtml(), false)
            } else {
                session.clearVoucherCodes()
                setProgressState(VoucherState.VS_ERROR_INPUT, VoucherHtml.getInvalidQrHtml(), true)
            }
        } catch (e: Exception) {
            Log.e("Voucher", "handleResult Exception", e)
            setProgressState(VoucherState.VS_ERROR_INPUT, VoucherHtml.getInvalidQrHtml(), true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("Voucher", "onCreate()")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i("Voucher", "onCreateView")
        val view: View = inflater.inflate(R.layout.fragment_voucher, container, false)

        // The keyboard starts hidden, so it appears only once the code field is focused.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        scanButton = view.findViewById<Button>(R.id.b_scan)!!
        // Scanning starts only from the permission callback, never directly from this click.
        scanButton.setOnClickListener { requestCameraPermission() }

        abortButton = view.findViewById<Button>(R.id.b_scan2)!!
        // Abort returns to idle from any state, which also stops the camera and clears the stored
        // codes.
        abortButton.setOnClickListener { view12: View ->
            setProgressState(
                VoucherState.VS_IDLE,
                VoucherHelpHtml.getHelpHtml(),
                false
            )
        }

        submitButton = view.findViewById<Button>(R.id.b_scan3)!!
        submitButton.setOnClickListener { view1: View ->
            setProgressState(
                VoucherState.VS_CASH_VOUCHER,
                VoucherHtml.getRedeemingHtml(),
                false
            )
        }

        codeEditText = view.findViewById<EditText>(R.id.et_voucher_code)!!
        // The Done action acts only in VS_MANUAL_INPUT. Returning true in every case consumes all
        // editor actions.
        codeEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            Log.i("Voucher", "CodeEditText Editor Action $actionId")
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val session = this.getSession() ?: return@setOnEditorActionListener true
                if (session.getProgressState() === VoucherState.VS_MANUAL_INPUT) {
                    this.handleManualCode(codeEditText.text.toString().trim())
                }
            }
            true
        }
        codeEditText.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (activity != null && (activity as TerminalActivity).service != null) {
                    val session = this.getSession() ?: return@OnFocusChangeListener
                    if (hasFocus) {
                        // Focus switches to manual entry only from idle or an input error, and
                        // other states ignore it.
                        if (codeEditText.hasFocus() && (session.getProgressState() === VoucherState.VS_IDLE ||
                                    session.getProgressState() === VoucherState.VS_ERROR_INPUT)
                        ) {
                            setProgressState(
                                VoucherState.VS_MANUAL_INPUT,
                                VoucherHtml.getEnterCodeHtml(),
                                false
                            )
                        }
                    }
                }
            }

        webView = view.findViewById<WebView>(R.id.wv_voucher)!!
        val webSettings: WebSettings = webView.getSettings()
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = false
        webSettings.setSupportZoom(false)
        // The webfleet flavor starts from a smaller base font size before scaling.
        if (BuildConfig.FLAVOR.contentEquals("webfleet")) {
            webSettings.defaultFontSize = this.scaleFontToFit(22)
        } else {
            webSettings.defaultFontSize = this.scaleFontToFit(25)
        }
        // A transparent background lets the layout behind the WebView show through the rendered
        // page.
        webView.setBackgroundColor(Color.TRANSPARENT)
        return view
    }

    /**
     * The camera is stopped on pause regardless of state, and onResume restarts it only while the
     * session is still scanning.
     */
    override fun onPause() {
        Log.i("Voucher", "onPause")
        super.onPause()
        // Stop camera on pause
        mScannerView?.stopCamera()
    }

    override fun onResume() {
        Log.i("Voucher", "onResume")
        super.onResume()
        if (getSession()?.getProgressState() === VoucherState.VS_SCANNING) {
            mScannerView?.startCamera()
        }
    }

    /**
     * Removing the timeout here means a cash request still pending when the fragment stops never
     * triggers the fallback return to idle.
     */
    override fun onStop() {
        Log.i("Voucher", "onStop()")
        super.onStop()
        mHandler.removeCallbacks(mockCashRunnable)
    }

    /**
     * This runs after each onCreateView, so the fresh views are rebuilt from the session's stored
     * state.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        this.updateState()
    }

    /**
     * factor = 1 - (width - ref) / width / 2, where ref is 1024 in landscape and 600 in portrait.
     * Portrait at 1200 px gives 1 - 600/1200/2 = 0.75, so 25 becomes 18. At 600 px the size stays
     * 25, and at 400 px the factor is 1.25, giving 31. toInt truncates.
     */
    private fun scaleFontToFit(defaultSize: Int): Int {
        Log.i("Voucher", "scaleFontToFit()")
        val screenPxWidth = this.displayWidth
        Log.d("Voucher", "Display width in px is $screenPxWidth")
        val factor =
            1.0 - (screenPxWidth.toDouble() - (if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1024.0 else 600.0)) / screenPxWidth / 2
        return (defaultSize * factor).toInt()
    }

    private val displayWidth: Int
        get() {
            // On API 30 and later the window width is reduced by the system-bar insets. Earlier
            // versions take widthPixels from the default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val windowMetrics = wm.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                val b = windowMetrics.bounds
                return b.width() - insets.left - insets.right
            } else {
                val displayMetrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                val display = (requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                @Suppress("DEPRECATION")
                display.defaultDisplay.getMetrics(displayMetrics)
                return displayMetrics.widthPixels
            }
        }

    /**
     * The body string is inserted unchanged between a head holding the stylesheet and the closing
     * tag, with no body element added.
     */
    private fun renderHtml(htmlBody: String): String {
        Log.i("Voucher", "renderHTML()")
        val htmlHeader =
            "<html><head>" + VoucherHtml.getStyleCss() + "</head>"
        return htmlHeader + htmlBody + "</html>"
    }

    fun arrangeViewsByConfig(fragmentConfigs: HashMap<*, *>) {
        Log.i("Voucher", "arrangeViewsByConfig()")
    }

    private fun requestCameraPermission()
    {
        // If denied, the user is sent to the settings page from the callback
        val activity = this.activity ?: return

        // The callback runs after the request completes and re-reads the permission status rather
        // than trusting the request's outcome.
        PermissionHelper.requestPermission(activity, PermissionHelper.Permission.CAMERA,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionResult()
                {
                    // Get the updated permission status after the request is completed
                    if (PermissionHelper.isGranted(PermissionHelper.Permission.CAMERA))
                    {
                        Log.i("Voucher", "checkSelfPermission: Camera permission granted");
                        // Null text keeps the current page while the camera opens.
                        setProgressState(VoucherState.VS_SCANNING, null, false)
                    }
                    else
                    {
                        // If permission denied we go back to idle and open settings
                        // to allow the user to manually set the permission
                        Log.i("Voucher", "checkSelfPermission: Camera permission denied");
                        setProgressState(VoucherState.VS_IDLE, VoucherHelpHtml.getHelpHtml(), false);
                        PermissionHelper.openSettings(PermissionHelper.Permission.CAMERA, activity)
                    }
                }
            }
        )
    }

    companion object Companion {
        @JvmStatic
        fun newInstance(): VoucherFragment {
            return VoucherFragment()
        }
    }
}
