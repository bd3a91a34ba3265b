package com.fenvevo.merchant.reader.identitylib.ui.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.fenvevo.merchant.reader.api.SumUpAPI
import com.fenvevo.merchant.reader.api.SumUpLogin
import com.fenvevo.merchant.reader.api.SumUpState
import com.fenvevo.merchant.reader.identitylib.network.SignInService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Signs the merchant in with the affiliate key and access token it is started with, then returns
 * the outcome to the caller.
 */
class LoginActivity : FragmentActivity() {

    private val signInService = SignInService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "Signing in…"
        })

        @Suppress("DEPRECATION")
        val login = intent.getSerializableExtra(SumUpAPI.EXTRA_LOGIN) as? SumUpLogin
        if (login == null) {
            SumUpAPI.finishWithResult(this, SumUpAPI.RESULT_ERROR_NOT_LOGGED_IN, "No login given")
            return
        }

        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { signInService.signIn(login.affiliateKey, login.accessToken) }
            }
            result.onSuccess { session ->
                SumUpState.affiliateModel.affiliateKey = login.affiliateKey
                SumUpState.identityModel.setLoggedIn(login.accessToken!!, session.merchantCode, session.currencyCode)
                SumUpAPI.finishWithResult(this@LoginActivity, SumUpAPI.RESULT_SUCCESSFUL, "Logged in as ${session.merchantCode}")
            }.onFailure {
                SumUpState.identityModel.logout()
                SumUpAPI.finishWithResult(this@LoginActivity, SumUpAPI.RESULT_ERROR_NOT_LOGGED_IN, it.message ?: "Login failed")
            }
        }
    }
}
