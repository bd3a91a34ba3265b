/*
 * On devices below SDK 29, shows a warning that cannot be dismissed, and its OK button throws
 * UnsupportedAndroidException. Two manufacturer-based cases are exempt.
 */
package io.mpos.android.core.obfuscated

import android.app.AlertDialog
import android.content.Context
import android.os.Build

fun Context.enforceSupportedOs() {
    val manufacturer = Build.MANUFACTURER.lowercase()

    // Only the first check lowercases the manufacturer; the second compares names exactly. The
    // function returns right after show(), so the caller keeps running while the dialog is open.
    when {
        // skipping enforcement for PAX
        manufacturer.contains("pax") -> return
        // enabling A50
        Build.MANUFACTURER == "lephone" && Build.DEVICE == "A50" -> return
        // all other need min SDK 29
        Build.VERSION.SDK_INT < 29 -> {
            AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("Unable to start app due to outdated and unsupported version of Android OS.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> throw UnsupportedAndroidException() }
                .show()
        }
    }
}
