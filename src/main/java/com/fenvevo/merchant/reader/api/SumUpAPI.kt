package com.fenvevo.merchant.reader.api

import android.app.Activity
import android.content.Intent
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity
import java.util.concurrent.Executors

/**
 * Entry points of the reader SDK. Each screen opened here answers the caller's onActivityResult
 * with the extras [EXTRA_RESULT_CODE] and [EXTRA_MESSAGE].
 */
object SumUpAPI {

    const val EXTRA_RESULT_CODE = "smp-result-code"
    const val EXTRA_MESSAGE = "smp-message"

    const val RESULT_SUCCESSFUL = 1
    const val RESULT_ERROR_TRANSACTION_FAILED = 2
    const val RESULT_ERROR_NOT_LOGGED_IN = 5

    internal const val EXTRA_LOGIN = "com.fenvevo.merchant.reader.api.LOGIN"
    internal const val EXTRA_PAYMENT = "com.fenvevo.merchant.reader.api.PAYMENT"

    private val readerExecutor = Executors.newSingleThreadExecutor()

    fun isLoggedIn(): Boolean = SumUpState.identityModel.isLoggedIn

    /**
     * Connects the card reader ahead of a checkout, so the checkout finds it ready.
     */
    fun prepareForCheckout() {
        if (!isLoggedIn()) return
        val readerCoreManager = SumUpState.readerCoreManager
        readerExecutor.execute { readerCoreManager.connect() }
    }

    fun openLoginActivity(activity: Activity, login: SumUpLogin, requestCode: Int) {
        val intent = Intent(activity, LoginActivity::class.java).putExtra(EXTRA_LOGIN, login)
        activity.startActivityForResult(intent, requestCode)
    }

    fun openCardReaderPage(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, CardReaderPageActivity::class.java), requestCode)
    }

    fun checkout(activity: Activity, payment: SumUpPayment, requestCode: Int) {
        val intent = Intent(activity, CardReaderPaymentAPIDrivenPageActivity::class.java).putExtra(EXTRA_PAYMENT, payment)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Ends one of the SDK's screens with the given result for the caller.
     */
    internal fun finishWithResult(activity: Activity, resultCode: Int, message: String) {
        val data = Intent().putExtra(EXTRA_RESULT_CODE, resultCode).putExtra(EXTRA_MESSAGE, message)
        activity.setResult(if (resultCode == RESULT_SUCCESSFUL) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        activity.finish()
    }
}
