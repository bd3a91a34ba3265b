/*
 * Describes a rectangle on screen by an origin x, y and a width and height. Bad values are
 * rejected on construction with PARAMETER_INVALID.
 */
package io.mpos.accessories.components.interaction

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException

data class ScreenCoordinates(val x: Int, val y: Int, val width: Int, val height: Int) {
    /**
     * Width and height must be at least 1, and x and y at least 0. The checks run in this order,
     * so (-1, 0, 0, 5) reports the width first.
     */
    init {
        if (width <= 0) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "Width($width) has to be greater than 0"
            )
        }

        if (height <= 0) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "Height($height) has to be greater than 0"
            )
        }

        if (x < 0) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "X($x) has to be equal or greater than 0"
            )
        }

        if (y < 0) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "Y($y) has to be equal or greater than 0"
            )
        }
    }
}
