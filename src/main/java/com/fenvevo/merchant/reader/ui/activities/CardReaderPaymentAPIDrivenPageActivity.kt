package com.fenvevo.merchant.reader.ui.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.fenvevo.merchant.reader.api.SumUpAPI
import com.fenvevo.merchant.reader.api.SumUpPayment
import com.fenvevo.merchant.reader.api.SumUpState
import com.fenvevo.merchant.reader.cardreader.CardReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs one checkout given by the API: asks the card reader for a card, charges it, and returns the
 * outcome to the caller.
 */
class CardReaderPaymentAPIDrivenPageActivity : FragmentActivity() {

    private lateinit var payment: SumUpPayment
    private lateinit var status: TextView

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

        status = TextView(this).apply { text = "Present card" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            payment.title?.let { title -> addView(TextView(context).apply { text = title }) }
            addView(TextView(context).apply { text = "${payment.chargedAmount.toPlainString()} ${payment.currency.name}" })
            addView(status)
        })

        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                SumUpState.readerCoreManager.charge(payment.chargedAmount, payment.currency.name)
            }
            if (result.approved) onApproved(result) else onDeclined()
        }
    }

    private fun onApproved(result: CardReader.Result) {
        status.text = "Approved"
        SumUpAPI.finishWithResult(this, SumUpAPI.RESULT_SUCCESSFUL, "Transaction successful: ${result.transactionCode}")
    }

    private fun onDeclined() {
        status.text = "Declined"
        SumUpAPI.finishWithResult(this, SumUpAPI.RESULT_ERROR_TRANSACTION_FAILED, "Transaction failed")
    }
}
