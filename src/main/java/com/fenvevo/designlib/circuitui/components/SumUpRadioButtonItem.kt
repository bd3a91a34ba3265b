/*
 * A selectable row that inflates radio_button_item into itself and marks itself checked when
 * tapped. It colours its background from the checked or unchecked theme attribute and keeps the
 * inner RadioButton in step. Its child views are looked up lazily, after inflation.
 */
package com.fenvevo.designlib.circuitui.components

import design.R
import extensions.hide
import extensions.show
import theme.colorFromAttr
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The item view of a radio button, containing a title, description and a separator.
 */
internal class SumUpRadioButtonItem @JvmOverloads constructor(
    context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributes, defStyleAttr) {

    /**
     * Lazy, so findViewById runs on first use, after init has inflated the layout; an eager lookup
     * at construction would find nothing, and the !! would throw. NONE means the lazy does no
     * synchronisation.
     */
    private val titleViewLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.title)!! }
    private val descriptionViewLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.description)!! }
    private val radioButtonLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<RadioButton>(R.id.radioButton)!! }
    private val dividerLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.divider)!! }

    init {
        inflate(context, R.layout.radio_button_item, this)
        isClickable = true
        isFocusable = true

        // A tap only ever checks the row; clicking a row that is already checked leaves it
        // checked.
        setOnClickListener { setChecked(true) }
        setPadding(0, 0, 0, 0)
    }

    val radioButtonView: RadioButton
        get() = radioButtonLazy.value

    private val titleView
        get() = titleViewLazy.value

    private val descriptionView
        get() = descriptionViewLazy.value

    @Suppress("UNUSED")
    private val divider
        get() = dividerLazy.value

    fun setChecked(checked: Boolean) {
        context.colorFromAttr(
            if (checked) R.attr.checkedBackground else R.attr.uncheckedBackground
        ).also { setBackgroundColor(it) }
        radioButtonView.isChecked = checked
    }

    fun setDescription(description: CharSequence?) {
        // Only null or empty hides the description; a string of spaces is still shown.
        if (description.isNullOrEmpty()) {
            descriptionView.hide()
        } else {
            descriptionView.show()
            descriptionView.text = description
            descriptionView.setOnClickListener { setChecked(true) }
        }
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
        setOnClickListener { setChecked(true) }
    }
}
