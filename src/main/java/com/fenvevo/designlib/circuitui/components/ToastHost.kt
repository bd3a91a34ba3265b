package com.fenvevo.designlib.circuitui.components

import androidx.annotation.StringRes
import toast.ToastStyle

/**
 * What one in-screen toast shows.
 */
data class ToastModel(
    val style: ToastStyle,
    val description: String,
    val dismissibleByUser: Boolean,
)

/**
 * A screen that can show in-screen toasts.
 */
interface ToastHost {
    fun showToast(toast: ToastModel)

    fun getString(@StringRes resId: Int): String
}
