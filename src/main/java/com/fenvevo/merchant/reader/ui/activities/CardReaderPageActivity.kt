/*
 * Connects the card reader for a signed-in merchant and reports the result to the caller. onCreate
 * first finishes as not logged in when no one is signed in. It then builds a status text and a
 * hidden Done button in code. A coroutine in lifecycleScope runs the connect call on the IO
 * dispatcher, shows the returned reader name and reveals the button, whose click finishes
 * successfully with that name.
 */
package com.fenvevo.merchant.reader.ui.activities

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.fenvevo.merchant.reader.api.SumUpAPI
import com.fenvevo.merchant.reader.api.SumUpState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The card reader page: connects the reader and shows which one is connected. Needs a signed-in
 * merchant.
 */
class CardReaderPageActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SumUpAPI.isLoggedIn()) {
            SumUpAPI.finishWithResult(this, SumUpAPI.RESULT_ERROR_NOT_LOGGED_IN, "Not logged in")
            return
        }

        val status = TextView(this).apply { text = "Connecting card reader…" }
        // Stays hidden until connect returns, so the user cannot finish before a reader is
        // connected.
        val done = Button(this).apply {
            text = "Done"
            visibility = View.GONE
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(status)
            addView(done)
        })

        lifecycleScope.launch {
            val readerName = withContext(Dispatchers.IO) { SumUpState.readerCoreManager.connect() }
            status.text = "Connected: $readerName"
            done.visibility = View.VISIBLE
            done.setOnClickListener {
                SumUpAPI.finishWithResult(this@CardReaderPageActivity, SumUpAPI.RESULT_SUCCESSFUL, "Card reader connected: $readerName")
            }
        }
    }
}
