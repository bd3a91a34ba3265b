package com.fenvevo.base.common.extensions

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigate using a [NavDirections] object to the destination only if the destination can be
 * accessed from the current destination.
 *
 * If the destination isn't accessible, then nothing will happen.
 *
 * @param direction directions that describe this navigation operation
 */
fun NavController.navigateSafe(direction: NavDirections) {
    // getAction also searches enclosing graphs, so global actions pass; unknown actions would make
    // navigate throw.
    if (currentDestination?.getAction(direction.actionId) != null) {
        navigate(direction)
    }
}
