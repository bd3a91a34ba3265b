package theme

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/**
 * The colour the current theme gives the attribute; 0 when the theme does not set it.
 */
@ColorInt
fun Context.colorFromAttr(@AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return 0
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

/**
 * The dimension the current theme gives the attribute, in pixels; 0 when the theme does not set
 * it.
 */
fun Context.floatFromAttr(@AttrRes attr: Int): Float {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return 0f
    return value.getDimension(resources.displayMetrics)
}
