package com.fenvevo.txresult.util

import android.app.Activity
import android.view.WindowManager

/**
 * Lets the hosting window resize with the soft keyboard, so the result screen's buttons stay in
 * view.
 */
fun Activity.adjustLayout() {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}
