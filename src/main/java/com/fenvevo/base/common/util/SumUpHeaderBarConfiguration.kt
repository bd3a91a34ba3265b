/*
 * Pairs a header bar with a flag for whether its screen manages its own navigation.
 */
package com.fenvevo.base.common.util

import com.fenvevo.designlib.circuitui.components.SumUpHeaderBar

data class SumUpHeaderBarConfiguration(
    val headerBar: SumUpHeaderBar,
    val managesOwnNavigation: Boolean
)
