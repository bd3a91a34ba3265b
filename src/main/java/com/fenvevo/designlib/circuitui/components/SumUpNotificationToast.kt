/*
 * Builds a vertical stack of a title, a message and a dismiss button in code. The title row stays
 * hidden until setTitle gives it text. Tapping dismiss hides the whole view.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * An in-screen notification with a title, a message and a dismiss button that hides it.
 */
class SumUpNotificationToast @JvmOverloads constructor(
    context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0,
) : LinearLayout(context, attributes, defStyleAttr) {

    /**
     * Starts hidden in init, so a toast with only a message shows no empty title row.
     */
    private val titleView = TextView(context)
    private val messageView = TextView(context)
    private val dismissButton = Button(context).apply { text = "×" }

    init {
        orientation = VERTICAL
        titleView.visibility = View.GONE
        addView(titleView)
        addView(messageView)
        addView(dismissButton)
        // This is the default dismiss action. setOnDismissClickedListener replaces this listener,
        // so the view stays dismissible only because that method hides it again itself.
        dismissButton.setOnClickListener { visibility = View.GONE }
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
        titleView.visibility = View.VISIBLE
    }

    /**
     * The message view is never hidden here, so it keeps its space even when its text is empty.
     */
    fun setMessage(message: CharSequence) {
        messageView.text = message
    }

    /**
     * The toast hides itself, then the listener runs.
     */
    fun setOnDismissClickedListener(listener: () -> Unit) {
        // This replaces the listener set in init, and a later call replaces this one, so only the
        // last listener passed runs.
        dismissButton.setOnClickListener {
            visibility = View.GONE
            listener()
        }
    }
}
