/*
 * A fixed-height header bar that inflates its layout into itself, configures itself once from the
 * HeaderBar styleable attributes, and then lets callers change it through public setters. The init
 * block reads the attributes, and applyAttributes passes each value to the same private setters
 * that the public methods call, so XML and code share one behaviour. Style chooses one of two
 * navigation forms: the single navigation icon, or the back-to-home group with its secondary icon.
 * The action and overflow icons are hidden when no icon is given (resource id 0 or a null
 * drawable), and the titles are hidden when blank.
 */
package com.fenvevo.designlib.circuitui.components

import design.R
import databinding.SumUpHeaderBarBinding
import extensions.hide
import extensions.show
import headerbar.Style
import headerbar.TitleStyle
import theme.floatFromAttr
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Header bar view.
 */
class SumUpHeaderBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Declared before init because property initializers and init blocks run in source order; the
     * apply steps in init reach binding, so declaring it after init would touch an uninitialized
     * field.
     */
    val binding: SumUpHeaderBarBinding = SumUpHeaderBarBinding.inflate(LayoutInflater.from(context), this)

    init {
        // The defStyleAttr constructor argument is not passed here, so a default style supplied
        // through it does not affect these attributes; only XML and theme values are read.
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.HeaderBar, 0, 0
        ).apply {
            applyAttributes(this)
        }
    }

    private fun applyAttributes(typedArray: TypedArray) {
        applySuperscriptTitle(typedArray)
        applyTitle(typedArray)
        applyActionIcon(typedArray)
        applyOverflowMenuIcon(typedArray)
        applyHeaderBarStyle(typedArray)
        applyTitleStyle(typedArray)
        applyActionEnabled(typedArray)

        // Recycled only after every apply step has read its value; the array must not be read
        // after this call.
        typedArray.recycle()
    }

    private fun applySuperscriptTitle(typedArray: TypedArray) {
        typedArray.getString(R.styleable.HeaderBar_superscriptTitle).also { superscriptTitle ->
            setSuperscriptTitleText(superscriptTitle)
        }
    }

    private fun applyTitle(typedArray: TypedArray) {
        typedArray.getString(R.styleable.HeaderBar_title).also { title ->
            setTitleText(title)
        }
    }

    private fun applyActionIcon(typedArray: TypedArray) {
        TypedValue().also { icon ->
            typedArray.getValue(R.styleable.HeaderBar_actionIcon, icon)
            // A fresh TypedValue has resourceId 0, so when actionIcon is unset, setActionItemIcon
            // receives 0 and hides the action item.
            setActionItemIcon(icon.resourceId)
        }
    }

    private fun applyOverflowMenuIcon(typedArray: TypedArray) {
        TypedValue().also { icon ->
            typedArray.getValue(R.styleable.HeaderBar_overflowMenuIcon, icon)
            setOverflowMenuItem(icon.resourceId)
        }
    }

    private fun applyHeaderBarStyle(typedArray: TypedArray) {
        // Defaults to Navigational. The stored int is matched against each Style's value, and
        // first throws NoSuchElementException if no Style carries that int.
        typedArray.getInt(R.styleable.HeaderBar_headerBarStyle, Style.Navigational.value)
            .also { value ->
                setHeaderBarStyle(Style.values().first { it.value == value })
            }
    }

    private fun applyTitleStyle(typedArray: TypedArray) {
        // Same lookup for the title style, defaulting to Normal; the first TitleStyle whose value
        // equals the attribute is applied.
        typedArray.getInt(R.styleable.HeaderBar_titleSuperscriptStyle, TitleStyle.Normal.value)
            .also { value ->
                setTitleSuperscriptTitleStyle(TitleStyle.allStyles().first { it.value == value })
            }
    }

    private fun applyActionEnabled(typedArray: TypedArray) {
        // Defaults to true, so the action item stays enabled and fully opaque unless XML sets
        // actionEnabled to false.
        typedArray.getBoolean(R.styleable.HeaderBar_actionEnabled, true).also { enabled ->
            setActionEnabled(enabled)
        }
    }

    fun setOnActionItemClickListener(action: () -> Unit) {
        binding.actionItem.setOnClickListener { action() }
    }

    private fun setActionItemIcon(@DrawableRes iconResId: Int) {
        binding.actionItem.apply {
            // Resource id 0 means no icon, so the item is hidden rather than given an empty image;
            // any other id sets the image and shows the item again.
            if (iconResId == 0) {
                hide()
            } else {
                setImageResource(iconResId)
                show()
            }
        }
    }

    private fun setActionItemIcon(drawableIcon: Drawable?) {
        binding.actionItem.apply {
            if (drawableIcon == null) {
                hide()
            } else {
                setImageDrawable(drawableIcon)
                show()
            }
        }
    }

    /**
     * Sets the icon resource to the action icon. If set 0, the icon will be hidden.
     */
    fun setActionIcon(@DrawableRes iconResId: Int) {
        setActionItemIcon(iconResId)
    }

    /**
     * Sets the icon to the action icon. If set null, the icon will be hidden.
     */
    fun setActionIcon(drawableIcon: Drawable?) {
        setActionItemIcon(drawableIcon)
    }

    private fun setActionItemEnabled(enabled: Boolean) {
        binding.actionItem.apply {
            isEnabled = enabled
            // A disabled action stays visible but is drawn at 38% opacity, and isEnabled false
            // keeps its click listener from firing.
            alpha = if (enabled) 1f else 0.38f
        }
    }

    private fun setOverflowMenuItem(@DrawableRes iconResId: Int) {
        binding.overflowMenuItem.apply {
            if (iconResId == 0) {
                hide()
            } else {
                setImageResource(iconResId)
                show()
            }
        }
    }

    private fun setOverflowMenuItem(drawableIcon: Drawable?) {
        binding.overflowMenuItem.apply {
            if (drawableIcon == null) {
                hide()
            } else {
                setImageDrawable(drawableIcon)
                show()
            }
        }
    }

    /**
     * Sets the icon resource to the overflow icon. If set 0, the icon will be hidden.
     */
    fun setOverflowMenuIcon(@DrawableRes iconResId: Int) {
        setOverflowMenuItem(iconResId)
    }

    /**
     * Sets the icon to the overflow icon. If set null, the icon will be hidden.
     */
    fun setOverflowMenuIcon(drawableIcon: Drawable?) {
        setOverflowMenuItem(drawableIcon)
    }

    fun setOnOverflowMenuItemClickListener(action: () -> Unit) {
        binding.overflowMenuItem.setOnClickListener { action() }
    }

    private fun setBackToHomeVisibility(visibility: Int) {
        // backToHome and secondaryNavigation always share one visibility, so the back-to-home form
        // appears and disappears as a pair.
        binding.backToHome.visibility = visibility
        binding.secondaryNavigation.visibility = visibility
    }

    // Elevated only while scrollY is positive.
    private fun setElevation(scrollY: Int) {
        setElevation(if (scrollY > 0) resources.getDimension(R.dimen.headerBarElevation) else 0f)
    }

    private fun setTitleText(headerTitle: CharSequence?) {
        binding.title.apply {
            text = headerTitle
            // A blank title, for example null, empty or only spaces, is still set as text, but the
            // view is hidden.
            if (headerTitle.isNullOrBlank()) hide()
            else show()
        }
    }

    fun setTitle(titleText: CharSequence?) {
        setTitleText(titleText)
    }

    private fun setSuperscriptTitleText(headerSuperscriptTitle: CharSequence?) {
        binding.superscriptTitle.apply {
            text = headerSuperscriptTitle
            if (headerSuperscriptTitle.isNullOrBlank()) hide()
            else show()
        }
    }

    fun setSuperscriptTitle(superscriptTitle: CharSequence?) {
        setSuperscriptTitleText(superscriptTitle)
    }

    private fun setHeaderBarStyle(headerBarStyle: Style) {
        // Navigational and Closable differ only in their icon; BackToHome replaces the single
        // navigation icon with the secondary group.
        when (headerBarStyle) {
            Style.Navigational -> setUpPrimaryNavigationType(headerBarStyle.iconRes)
            Style.Closable -> setUpPrimaryNavigationType(headerBarStyle.iconRes)
            Style.BackToHome -> setUpSecondaryNavigationType(headerBarStyle.iconRes)
        }
        // The icons are plain shapes: the word tells back from close (home has its label in the layout).
        binding.navigation.contentDescription = context.getString(
            if (headerBarStyle == Style.Closable) R.string.sumup_header_close else R.string.sumup_header_back
        )
    }

    fun setStyle(headerBarStyle: Style) {
        setHeaderBarStyle(headerBarStyle)
    }

    private fun setTitleSuperscriptTitleStyle(style: TitleStyle) {
        var primary: TextView = binding.title
        var secondary: TextView = binding.superscriptTitle

        // Normal keeps title as primary and superscriptTitle as secondary; Swapped exchanges the
        // roles before any styling is applied.
        if (style == TitleStyle.Swapped) {
            primary = binding.superscriptTitle
            secondary = binding.title
        }

        secondary.setTextAppearance(R.style.secondaryTextStyle)
        // Set after setTextAppearance because an appearance can carry its own text size, which
        // would otherwise override this 12sp value.
        secondary.textSize = 12f

        primary.setTextAppearance(R.style.primaryTextStyle)
    }

    fun setTitleAndSuperscriptStyles(style: TitleStyle) {
        setTitleSuperscriptTitleStyle(style)
    }

    private fun setUpPrimaryNavigationType(@DrawableRes navigationIcon: Int) {
        setBackToHomeVisibility(View.GONE)
        binding.navigation.visibility = View.VISIBLE
        binding.navigation.setImageResource(navigationIcon)
    }

    private fun setUpSecondaryNavigationType(@DrawableRes navigationIcon: Int) {
        binding.navigation.visibility = View.GONE
        setBackToHomeVisibility(View.VISIBLE)
        binding.secondaryNavigation.setImageResource(navigationIcon)
    }

    fun setNavigationOnClickListener(action: () -> Unit) {
        // All three views get the same action, so the handler still fires after setStyle switches
        // between the navigation icon and the back-to-home group.
        binding.navigation.setOnClickListener { action() }
        binding.backToHome.setOnClickListener { action() }
        binding.secondaryNavigation.setOnClickListener { action() }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height comes from the theme attribute headerHeight and is forced with EXACTLY, so
        // the bar keeps that height whatever the parent offers.
        val height = context.floatFromAttr(R.attr.headerHeight)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY)
        )
    }

    fun setActionEnabled(enabled: Boolean) {
        setActionItemEnabled(enabled)
    }
}
