/*
 * Extension helpers for Android views: toasts shown through a ToastHost, throttled clicks, two
 * kinds of popup menu, shortcuts for visibility, padding and the soft keyboard, a check on a
 * dialog's state, a recursive walk over child views and a theme-tinted header icon. The menu built
 * from a ViewBinding relies on iterateRecursively to attach its click listeners. The visible, gone
 * and invisible helpers back both visible(Boolean) and setTextOrGone.
 */
package com.fenvevo.base.common.extensions

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.fenvevo.base.common.util.ThemeUtils
import com.fenvevo.designlib.circuitui.components.SumUpHeaderBar
import com.fenvevo.designlib.circuitui.components.ToastHost
import com.fenvevo.designlib.circuitui.components.ToastModel
import theme.ThemeAttributes
import toast.ToastStyle

fun ToastHost.displayToast(
    description: Int,
    style: ToastStyle = ToastStyle.Confirm,
    dismissibleByUser: Boolean = true,
) {
    // description is a string resource id. It is resolved to text and passed to the String
    // overload, so both overloads build the same ToastModel.
    displayToast(getString(description), style, dismissibleByUser)
}

fun ToastHost.displayToast(
    description: String,
    style: ToastStyle = ToastStyle.Confirm,
    dismissibleByUser: Boolean = true,
) {
    showToast(
        ToastModel(
            style = style,
            description = description,
            dismissibleByUser = dismissibleByUser,
        ),
    )
}

/**
 * Lets Java callers leave out clickSpanMillis and get the 500 ms default.
 */
@JvmOverloads
fun View.setOnClickListenerThrottled(
    clickSpanMillis: Long = 500L,
    block: () -> Unit,
) {
    setOnClickListener(OnClickListenerThrottled(block, clickSpanMillis))
}

fun <T : ViewBinding> View.showPopupMenu(
    bindingInflater: (LayoutInflater) -> T,
    onInflate: (binding: T) -> Unit = {},
    onClick: (View) -> Unit,
) {
    val binding =
        bindingInflater(LayoutInflater.from(context)).apply {
            // onInflate runs before the measure call below, so any content it sets counts toward
            // the measured height.
            onInflate(this)
        }
    binding.root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    val window =
        PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        ).apply {
            this.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Width stays wrap_content, but height is fixed to the value measured above.
            this.height = binding.root.measuredHeight
            this.elevation = 15f
        }
    (binding.root as ViewGroup).iterateRecursively { view ->
        view.setOnClickListener {
            // Only leaf views get this listener, because iterateRecursively never passes a
            // ViewGroup to its action. A tap reports the tapped view, then closes the popup.
            onClick(view)
            window.dismiss()
        }
    }
    // Shows the popup under this view with no offset.
    PopupWindowCompat.showAsDropDown(window, this, 0, 0, Gravity.START or Gravity.CENTER_VERTICAL)
    PopupWindowCompat.setWindowLayoutType(window, 0x100)
}

fun View.showPopupMenu(
    menuItems: List<Pair<Int, Int>>,
    onClick: (menuItemId: Int) -> Unit,
) {
    val popupMenu = PopupMenu(this.context, this)
    // Convert the list of menuItems to Menu items
    for (item in menuItems) {
        // Each pair is (item id, title string resource id), and the id is what onClick later
        // receives. All items go in group 0 with order 1.
        popupMenu.menu.add(0, item.first, 1, item.second)
    }
    // Set the OnMenuItemClickListener
    popupMenu.setOnMenuItemClickListener(
        object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Returning true marks the click as handled.
                onClick(item!!.itemId)
                return true
            }
        },
    )
    // Show the PopupMenu
    popupMenu.show()
}

fun View.visible(
    isVisible: Boolean,
    hideCompletely: Boolean = false,
) {
    // hideCompletely chooses GONE, which frees the layout space, over INVISIBLE, which keeps it.
    if (isVisible) visible() else if (hideCompletely) gone() else invisible()
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.addPaddingOpt(
    left: Int = 0,
    top: Int = 0,
    right: Int = 0,
    bottom: Int = 0,
) {
    // Adds to the current padding instead of replacing it, so negative arguments shrink it.
    setPadding(
        paddingLeft + left,
        paddingTop + top,
        paddingRight + right,
        paddingBottom + bottom,
    )
}

fun View.hideKeyboard() {
    val inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager::class.java)
    // If the service is unavailable, nothing happens.
    inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
}

@SuppressLint("ClickableViewAccessibility")
fun ViewGroup.hideKeyboardWhenTappingOn() {
    // Both flags let the group take focus away from a field that is being edited.
    isClickable = true
    isFocusableInTouchMode = true
    setOnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            // On each touch-down, the keyboard is hidden and focus moves to this group.
            v.hideKeyboard()
            this@hideKeyboardWhenTappingOn.requestFocus()
        }
        // Returning true consumes every touch event that reaches this group.
        true
    }
}

// Add an extension function to check if a DialogFragment is currently showing
fun DialogFragment?.isShowing(): Boolean {
    // Returns false for a null fragment or a missing dialog. It also returns false for a dialog
    // that is still visible while its fragment is being removed.
    return this?.dialog != null && dialog!!.isShowing && !this.isRemoving
}

/**
 * Walks depth-first in child order. Only non-ViewGroup views reach action, never groups and never
 * the receiver. For example, a layout holding a TextView and a FrameLayout that wraps an ImageView
 * calls action with the TextView, then the ImageView.
 */
fun ViewGroup.iterateRecursively(action: (view: View) -> Unit) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is ViewGroup) {
            child.iterateRecursively(action)
        } else {
            action(child)
        }
    }
}

fun SumUpHeaderBar.setPrimaryColorTintedIcon(
    @DrawableRes icon: Int,
) {
    // Returns quietly if the drawable cannot be loaded.
    val drawable = AppCompatResources.getDrawable(context, icon) ?: return
    val tintedDrawable = DrawableCompat.wrap(drawable)
    // The tint comes from the current theme's colorPrimary attribute.
    val tintColor = ThemeUtils.getColorFromThemeAttribute(ThemeAttributes.colorPrimary, context)
    DrawableCompat.setTint(
        tintedDrawable,
        tintColor,
    )

    setActionIcon(tintedDrawable)
}

fun TextView.setTextOrGone(text: String?) {
    // Null, empty or whitespace-only text hides the view and leaves its old text in place. Any
    // other text is set, and the view is made visible.
    if (text.isNullOrBlank()) {
        gone()
    } else {
        this.text = text
        visible()
    }
}
