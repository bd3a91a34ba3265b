package powercycle

/**
 * Power-cycles the USB port the reader hangs on.
 */
interface PowerCycleRunner {

    /**
     * True when the power cycle was triggered.
     */
    fun runUsbPowerCycle(): Boolean
}
