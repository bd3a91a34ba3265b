/*
 * Two ways the reader can be connected: cable or Bluetooth Smart.
 */
package cardreader;

public enum ConnectionType {
    CABLE,
    BLUETOOTH_SMART
}
