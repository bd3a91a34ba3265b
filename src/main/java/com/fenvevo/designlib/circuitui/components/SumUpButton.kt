package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * The design library's button.
 */
class SumUpButton @JvmOverloads constructor(
    context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle,
) : Button(context, attributes, defStyleAttr)
