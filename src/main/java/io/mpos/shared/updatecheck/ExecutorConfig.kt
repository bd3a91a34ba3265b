/*
 * Holds timing and retry settings for a list of accessory parameters, and raises period and delay
 * to fixed minimums.
 */
package io.mpos.shared.updatecheck

import io.mpos.accessories.parameters.AccessoryParameters

class ExecutorConfig @JvmOverloads constructor(
    val accessoryParameters: List<AccessoryParameters>,
    period: Long,
    delay: Long,
    val connectionRetries: Int = 3,
    val connectionRetryDelay : Long = 5000L
) {

    /**
     * The property shadows the constructor argument, so a period of 60000 is stored as 1800000.
     */
    val period: Long = kotlin.math.max(period, 1800000L) // at least 30 minutes
    val delay:  Long = kotlin.math.max(delay, 600000L) // at least 10 minutes
}
