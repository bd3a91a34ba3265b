package transport

/**
 * Events of a reader transport (cable or Bluetooth) to the side that uses it.
 */
interface TransportListener {
    fun onMessageSent()
    fun onReceive(bytes: ByteArray)
    fun onReaderSleeping(isSleeping: Boolean)
    fun onTransportDisconnected()
    fun onTransportReady()
    fun onFatalTransportError()
    fun installInitTimeout()
    fun cancelInitTimeout()
}
