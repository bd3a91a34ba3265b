/*
 * Tracks one voucher exchange with the OptiTax side and holds the data the display reads.
 * sendOperation sends a request with the stored codes and starts a 30-second timeout.
 * handleOptiTaxResponse cancels that timeout, copies the reply's state, HTML and beep flag into
 * fields, and posts message 38 so the activity redraws. If no reply cancels the timer first,
 * onTimerExpired applies the error state and HTML saved by startTimer and posts the same message.
 */
package welvorix.sboxapp

import android.util.Log
import app.device2.VoucherHelpHtml
import app.device2.VoucherState
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.NullNode
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class VoucherManager(private val terminalService: TerminalService) {
    private var timerFuture: ScheduledFuture<*>? = null
    /**
     * State and HTML that startTimer stores for onTimerExpired to publish when the delay ends
     * without a reply.
     */
    private var timerProgressState : VoucherState = VoucherState.VS_NEW;
    private var pendingHtml : String? = null;
    private var progressState : VoucherState = VoucherState.VS_NEW ;
    private var currentProgressState : VoucherState = VoucherState.VS_NEW ;
    private var displayText : String? = null;
    private var voucherAbrufCode  : String? = null ;
    private var voucherQrCode : String? = null ;
    private var voucherHtml: String? = null ;
    private var voucherBeep: Boolean? = null ;
    /**
     * Shortens s to at most n characters by keeping n-2 of them and appending two dots, so n=4
     * turns "abcdef" into "ab..". Newlines become spaces only on this shortened path, and null
     * yields an empty string.
     */
    private fun truncate(s: String?, n :Int): String {
        if (s == null) return "" ;
        if ( s.length <= n ) return s ;
        var truncated = s.substring(0, n-2) + ".." ;
        truncated = truncated.replace('\n', ' ');
        return truncated ;
    }

    private fun onTimerExpired()
    {
        Log.i(TAG, "onManagerTimer");
        timerFuture = null ;
        // Publishes the state and HTML saved by startTimer, replacing whatever the last reply set.
        currentProgressState = timerProgressState ;
        voucherHtml = pendingHtml ;

        // message 38 asks the activity to redraw the voucher display
        val handler = terminalService.handler;
        if (handler != null) {
            handler.sendEmptyMessage(38);
        } else Log.i(TAG, "activityHandler is null");
    }

    fun refresh() {
        terminalService.connectionHelper?.beeper?.playTestTone();
    }

    fun cancelTimer()
    {
        // Passing false lets an onTimerExpired that is already running finish instead of being
        // interrupted.
        if (null != timerFuture) timerFuture?.cancel(false);
        timerFuture = null ;
    }

    fun clearVoucherCodes(){
        voucherAbrufCode = null ;
        voucherQrCode = null ;
    }

    fun handleOptiTaxResponse(node: JsonNode) {
        Log.i(TAG, "fromOptiTax: $node")
        // Cancelling first means a reply that arrives inside the 30-second window stops the
        // timeout from overwriting its result.
        cancelTimer();
        val cmd = node.get("optitaxCmd") ?: NullNode.getInstance()
        val optitaxCmd= cmd.asText()
        if (optitaxCmd == "voucherQueryResult") {
            val nodeProgState = node.get("voucherProgressState") ?: NullNode.getInstance()
            val ps = nodeProgState.asText()
            try {
                currentProgressState = VoucherState.valueOf(ps)
            } catch ( ex: IllegalArgumentException ) {
                Log.w(TAG, "fromOptiTax: voucherProgressState missing or invalid ")
                return
            }
            val nodeVoucherHtml = node.get("voucherHTML")
            voucherHtml = nodeVoucherHtml?.asText() ?: ""
            val nodeVoucherBeep = node.get("voucherBeep")
            voucherBeep = nodeVoucherBeep?.asBoolean() ?: false
        } else {
            // Other commands change no fields but still fall through to the redraw message below.
            Log.w(TAG, "fromOptiTax: optitaxCmd missing or invalid ")
        }
        val handler = terminalService.handler
        if (handler != null) {
            handler.sendEmptyMessage(38)
        } else Log.i(TAG, "activityHandler is null")
    }

    fun getDisplayText(): String?
    {
        return displayText ;
    }

    fun getVoucherBeep(): Boolean?
    {
        return voucherBeep;
    }

    fun getVoucherHtml(): String?
    {
        return voucherHtml;
    }

    fun getCurrentProgressState(): VoucherState
    {
        return currentProgressState ;
    }

    fun getProgressState() : VoucherState
    {
        return progressState ;
    }

    fun sendOperation(operation : String)
    {
        val node = terminalService.mapper.createObjectNode();
        node.put("cmd", "angebotList");
        node.put("optitaxCmd", operation);
        node.put("voucherAbrufCode", voucherAbrufCode);
        node.put("voucherQRCode", voucherQrCode);

        terminalService.chassis.sendNode(node, true);

        // If no reply cancels it within 30 seconds, the display switches to VS_ERROR_INPUT with
        // the timeout HTML.
        startTimer(VoucherState.VS_ERROR_INPUT, VoucherHelpHtml.getTimeoutHtml(), 30L );
    }

    fun setVoucherAbrufCode(codeAbruf: String?)
    {
        voucherAbrufCode = codeAbruf ;
    }

    fun setDisplayText(codeOnDisplay: String?)
    {
        displayText = codeOnDisplay ;
    }

    fun setVoucherQrCode(codeQR: String?)
    {
        voucherQrCode = codeQR ;
    }
    fun setProgressState(newState : VoucherState )
    {
        progressState = newState ;
    }

    fun startTimer(progressStateOnTimer: VoucherState, html: String, secondsDelay: Long) {
        cancelTimer();
        timerProgressState = progressStateOnTimer ;
        pendingHtml = html ;

        // The callback runs on the chassis scheduler, not on the caller's thread.
        timerFuture = terminalService.chassis.scheduler.schedule(Runnable { onTimerExpired() }, secondsDelay, TimeUnit.SECONDS)

    }

    override fun toString(): String {
        return "VoucherStateData: " + progressState.name +
                " " + truncate(displayText, 40) ;
    }

    companion object {
        private const val TAG = "VoucherManager"
    }


}
