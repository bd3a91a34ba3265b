package com.fenvevo.base.common.util

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import theme.colorFromAttr

object ThemeUtils {

    /**
     * The colour the context's theme gives the attribute; 0 when the theme does not set it.
     */
    @JvmStatic
    @ColorInt
    fun getColorFromThemeAttribute(@AttrRes attr: Int, context: Context): Int = context.colorFromAttr(attr)
}
