package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The design library's text input field.
 */
class SumUpTextField @JvmOverloads constructor(
    context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle,
) : EditText(context, attributes, defStyleAttr)
