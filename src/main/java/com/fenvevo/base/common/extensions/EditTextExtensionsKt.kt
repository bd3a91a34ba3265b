/*
 * Helpers for setting text with the cursor at its end, showing the soft keyboard, limiting input
 * length and reading a nullable Editable as a string.
 */
package com.fenvevo.base.common.extensions

import android.text.Editable
import android.text.InputFilter
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.getSystemService

fun EditText.setTextAndSelectEnd(text: CharSequence) {
    setText(text)
    setSelection(text.length)
}

fun EditText.showKeyboard() {
    post {
        requestFocus()

        val imm = context.getSystemService<InputMethodManager>()
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun EditText.maxLength(maxLength: Int) {
    if (maxLength < 1) {
        throw IllegalArgumentException("The maxLength parameter cannot be less than 1")
    }
    // Replaces any filters already set on the field rather than adding to them.
    this.filters = arrayOf(InputFilter.LengthFilter(maxLength))
}

fun Editable?.getText(): String = this?.toString() ?: ""
