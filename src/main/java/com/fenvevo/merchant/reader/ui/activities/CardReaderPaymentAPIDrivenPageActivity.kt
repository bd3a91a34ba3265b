/*
 * Runs one payment passed in the intent and finishes with a result code. onCreate checks sign-in
 * and the payment extra, records the order, builds a simple view and starts the charge. The
 * charge's result goes to onApproved or onDeclined. Each of these either finishes at once when the
 * payment skips its result screen, or hands a result fragment to showResultScreen, which finishes
 * once the user dismisses it. The charge lives in a retained ViewModel, so a recreated activity
 * awaits the same call instead of charging again.
 */
package com.fenvevo.merchant.reader.ui.activities

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.fenvevo.merchant.reader.api.SumUpAPI
import com.fenvevo.merchant.reader.api.SumUpPayment
import com.fenvevo.merchant.reader.api.SumUpState
import com.fenvevo.merchant.reader.cardreader.CardReader
import com.fenvevo.merchant.reader.models.OrderModel
import com.fenvevo.txresult.api.TransactionResultFragment
import com.fenvevo.txresult.api.TxResultEventListener
import com.fenvevo.txresult.api.TxResultScreenEvent
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TransactionMetaData
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Runs one checkout given by the API: asks the card reader for a card, charges it, shows the
 * success or failed screen unless the payment skips it, and returns the outcome to the caller.
 */
class CardReaderPaymentAPIDrivenPageActivity : FragmentActivity() {

    /**
     * Set in onCreate only after both checks pass; the result handlers below read them.
     */
    private lateinit var payment: SumUpPayment
    private lateinit var status: TextView
    private lateinit var container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SumUpAPI.isLoggedIn()) {
            SumUpAPI.finishWithResult(this, SumUpAPI.RESULT_ERROR_NOT_LOGGED_IN, "Not logged in")
            return
        }
        @Suppress("DEPRECATION")
        val given = intent.getSerializableExtra(SumUpAPI.EXTRA_PAYMENT) as? SumUpPayment
        if (given == null) {
            SumUpAPI.finishWithResult(this, SumUpAPI.RESULT_ERROR_TRANSACTION_FAILED, "No payment given")
            return
        }
        payment = given
        // Records total, tip and the integrator's id as the current order before charging; a null
        // tip is stored as zero.
        OrderModel.Instance().setUp(payment.total, payment.tip, payment.foreignTransactionId)

        status = TextView(this).apply { text = "Present card" }
        // A generated id is needed because showResultScreen replaces a fragment into this
        // container by its id.
        container = FrameLayout(this).apply { id = View.generateViewId() }
        container.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            payment.title?.let { title -> addView(TextView(context).apply { text = title }) }
            addView(TextView(context).apply { text = "${payment.chargedAmount.toPlainString()} ${payment.currency.name}" })
            addView(status)
        })
        setContentView(container)

        // The ViewModel outlives configuration changes, so after a rotation the same HeldCharge
        // comes back with its charge already set.
        val held = ViewModelProvider(this)[HeldCharge::class.java]
        // A charge starts only on a first creation with none held. When the activity is restored
        // from saved state without a held charge, none starts and onCreate stops at the return
        // below.
        if (held.charge == null && savedInstanceState == null) {
            // Runs in viewModelScope on the IO dispatcher, so recreating the activity does not
            // cancel the charge.
            held.charge = held.viewModelScope.async(Dispatchers.IO) {
                SumUpState.readerCoreManager.charge(payment.chargedAmount, payment.currency.name)
            }
        }
        val charge = held.charge ?: return
        // Only the waiting is tied to this activity instance; a new instance awaits the same
        // Deferred.
        lifecycleScope.launch {
            val result = charge.await()
            if (result.approved) onApproved(result) else onDeclined()
        }
    }

    /** Keeps the charge when the activity is recreated, so it runs once and its result reaches the new one. */
    class HeldCharge : ViewModel() {
        var charge: Deferred<CardReader.Result>? = null
    }

    private fun onApproved(result: CardReader.Result) {
        status.text = "Approved"
        val message = "Transaction successful: ${result.transactionCode}"
        if (payment.skipSuccessScreen) {
            SumUpAPI.finishWithResult(this, SumUpAPI.RESULT_SUCCESSFUL, message)
            return
        }
        // Tip details are shown only for a positive tip; for example a tip of 0.00 has signum 0
        // and gives no tip details.
        val tip = payment.tip?.takeIf { it.signum() > 0 }
        // transactionId is left null, so the reader's transaction code is the only identifier
        // passed to the success screen.
        val screenData = TransactionSuccessScreenData(
            totalAmount = payment.chargedAmount,
            currency = payment.currency.name,
            additionalTransactionDetails = tip?.let { TipAdditionalTransactionDetails(it) },
            transactionMetaData = TransactionMetaData(transactionCode = result.transactionCode, transactionId = null),
        )
        showResultScreen(SumUpState.txResultApi.createTransactionSuccessScreen(screenData), SumUpAPI.RESULT_SUCCESSFUL, message)
    }

    private fun onDeclined() {
        status.text = "Declined"
        val message = "Transaction failed"
        if (payment.skipFailedScreen) {
            SumUpAPI.finishWithResult(this, SumUpAPI.RESULT_ERROR_TRANSACTION_FAILED, message)
            return
        }
        showResultScreen(SumUpState.txResultApi.createTransactionFailedScreen(), SumUpAPI.RESULT_ERROR_TRANSACTION_FAILED, message)
    }

    /**
     * Shows a result screen in place of the checkout and ends with the given result once the user
     * dismisses it.
     */
    private fun showResultScreen(screen: TransactionResultFragment, resultCode: Int, message: String) {
        // The same listener serves both screens: either dismissal event finishes with the
        // resultCode and message given to this method.
        SumUpState.txResultApi.registerEventCallback(this, object : TxResultEventListener.TxResultEventCallback {
            override fun onTxResultScreenEvent(event: TxResultScreenEvent) {
                when (event) {
                    TxResultScreenEvent.TxSuccessScreenDismissedEvent,
                    TxResultScreenEvent.TxFailedScreenDismissedEvent ->
                        SumUpAPI.finishWithResult(this@CardReaderPaymentAPIDrivenPageActivity, resultCode, message)
                }
            }
        })
        // Clears the checkout views so that only the result fragment shows in the container.
        container.removeAllViews()
        supportFragmentManager.beginTransaction().replace(container.id, screen).commit()
    }
}
