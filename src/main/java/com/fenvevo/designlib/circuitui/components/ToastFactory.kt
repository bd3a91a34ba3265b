package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.widget.Toast
import toast.ToastType

/**
 * What one system toast says, and for how long.
 */
data class ToastMessage(
    val type: ToastType,
    val message: String,
    val isLongDuration: Boolean,
)

object ToastFactory {

    /**
     * Builds the toast for the message; the caller shows it.
     */
    fun create(context: Context, toastMessage: ToastMessage): Toast =
        Toast.makeText(
            context,
            toastMessage.message,
            if (toastMessage.isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT,
        )
}
