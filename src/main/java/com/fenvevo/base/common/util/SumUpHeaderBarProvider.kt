package com.fenvevo.base.common.util

import androidx.fragment.app.Fragment
import com.fenvevo.designlib.circuitui.components.SumUpHeaderBar

fun Fragment.findHeaderBar(): SumUpHeaderBar? {
    return findToolbarProvider()?.toolbarConfiguration?.headerBar
}

/**
 * Checks the activity first, then this fragment, then each parent fragment outward.
 */
fun Fragment.findToolbarProvider(): SumUpHeaderBarProvider? {
    val activity = requireActivity()
    return when {
        activity is SumUpHeaderBarProvider -> activity
        this is SumUpHeaderBarProvider -> this
        else -> parentFragment?.findToolbarProvider()
    }
}

/**
 * A screen that owns a header bar: its fragments find the bar through it.
 */
interface SumUpHeaderBarProvider {
    val toolbarConfiguration: SumUpHeaderBarConfiguration?
}
