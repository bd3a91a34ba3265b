package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * Generic configuration parameters for accessories
 *
 * Contains all possible settings for accessories, which might not be supported by each accessory
 * type. Read the JavaDoc documentation of the individual methods to determine which settings can
 * be configure for which accessory.
 *
 * @see AccessoryConnectionType
 */
public class AccessoryParameters implements Serializable {

    private AccessoryConnectionType mAccessoryConnectionType;
    private AccessoryFamily mAccessoryFamily;
    private String[] mIdleText;
    private Locale mLocale;
    private boolean mKeepAlive;
    private String mBluetoothNamePrefix;
    private String mBluetoothAddressPrefix;
    private String mSerialPortName;
    private String mSerialPortSecondaryName;
    private String mTcpRemote;
    private int mTcpPort;

    private AccessoryParameters() {
        // Hide the default constructor, so accessory parameters can only be constructed
        // through a builder.
    }

    /**
     * Bluetooth parameters always get EXTERNAL_ACCESSORY as connection type. The serial port and
     * TCP fields stay null, and the TCP port stays 0.
     */
    AccessoryParameters(BluetoothBuilder builder) {
        mAccessoryFamily = builder.accessoryFamily;
        mAccessoryConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
        mBluetoothNamePrefix = builder.bluetoothNamePrefix;
        mBluetoothAddressPrefix = builder.bluetoothAddressPrefix;
    }

    /**
     * keepAlive is never copied here, so isKeepAlive() is always false for integrated parameters.
     * The Bluetooth, serial port and TCP fields stay unset.
     */
    public AccessoryParameters(IntegratedBuilder builder) {
        mAccessoryFamily = builder.accessoryFamily;
        mAccessoryConnectionType = AccessoryConnectionType.INTEGRATED;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
    }

    /**
     * The family passed to Builder is dropped here. The family is always MOCK and the connection
     * type UNKNOWN, whatever family Builder.mocked() was given.
     */
    AccessoryParameters(MockBuilder builder) {
        mAccessoryFamily = AccessoryFamily.MOCK;
        mAccessoryConnectionType = AccessoryConnectionType.UNKNOWN;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
    }

    AccessoryParameters(SerialPortBuilder builder) {
        mAccessoryFamily = builder.accessoryFamily;
        mAccessoryConnectionType = AccessoryConnectionType.SERIAL_PORT;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
        mSerialPortName = builder.serialPortName;
        mSerialPortSecondaryName = builder.secondaryPortName;
    }

    /**
     * Only the TCP constructor sets mTcpPort. Every other connection type keeps 0, and equals()
     * and hashCode() compare that 0 like any other port.
     */
    AccessoryParameters(TcpBuilder builder) {
        mAccessoryFamily = builder.accessoryFamily;
        mAccessoryConnectionType = AccessoryConnectionType.TCP;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
        mTcpRemote = builder.remote;
        mTcpPort = builder.port;
    }

    public AccessoryConnectionType getAccessoryConnectionType() {
        return mAccessoryConnectionType;
    }

    public AccessoryFamily getAccessoryFamily() {
        return mAccessoryFamily;
    }

    /**
     * @return The idle text displayed on the card reader accessory.
     */
    public String[] getIdleText() {
        return mIdleText;
    }

    /**
     * @return The locale to be used for the card reader accessory.
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * @return If the accessory connection should be keep alive when it is not needed anymore.
     */
    public boolean isKeepAlive() {
        return mKeepAlive;
    }

    /**
     * @return The device name prefix used to discover the card reader over Bluetooth.
     *
     * This setting is only applicable to Bluetooth accessories.
     *
     */
    public String getBluetoothNamePrefix() {
        return mBluetoothNamePrefix;
    }

    /**
     * @return The device address prefix used to discover the card reader over Bluetooth.
     *
     * This setting is only applicable to Bluetooth accessories.
     */
    public String getBluetoothAddressPrefix() {
        return mBluetoothAddressPrefix;
    }

    /**
     * @return The name of the serial port used to connect to the card reader.
     *
     * This setting is only applicable to serial port accessories.
     */
    public String getSerialPortName() {
        return mSerialPortName;
    }

    /**
     * @return The name of the secondary serial port used to connect to the card reader.
     *
     * This setting is only applicable to serial port accessories.
     */
    public String getSerialPortSecondaryName() {
        return mSerialPortSecondaryName;
    }

    /**
     * @return The remote address used to connect to a terminal over TCP.
     *
     * This setting is only applicable to TCP accessories.
     */
    public String getTcpRemote() {
        return mTcpRemote;
    }

    /**
     * @return The port used to connect to a terminal over TCP.
     *
     * This setting is only applicable to TCP accessories.
     */
    public int getTcpPort() {
        return mTcpPort;
    }

    /**
     * Builder helper for the {@link AccessoryParameters} class
     */
    public static class Builder {

        private AccessoryFamily accessoryFamily;

        /**
         * This family is passed unchanged to whichever connection-specific builder is picked
         * below.
         */
        public Builder(AccessoryFamily accessoryFamily) {
            this.accessoryFamily = accessoryFamily;
        }

        public BluetoothBuilder bluetooth() {
            return new BluetoothBuilder(accessoryFamily);
        }

        public IntegratedBuilder integrated() {
            return new IntegratedBuilder(accessoryFamily);
        }

        public MockBuilder mocked() {
            return new MockBuilder(accessoryFamily);
        }

        public SerialPortBuilder serialPort(String portName) {
            return new SerialPortBuilder(accessoryFamily, portName);
        }

        public TcpBuilder tcp(String remote, int port) {
            return new TcpBuilder(accessoryFamily, remote, port);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared instead of using instanceof, so a subclass instance never equals
        // a plain AccessoryParameters.
        if (o == null || getClass() != o.getClass()) return false;

        AccessoryParameters that = (AccessoryParameters) o;

        // mKeepAlive is not compared, so parameters that differ only in keep-alive are equal.
        // hashCode() also leaves it out, which keeps the two consistent.
        if (mTcpPort != that.mTcpPort) return false;
        if (mAccessoryConnectionType != that.mAccessoryConnectionType) return false;
        if (mAccessoryFamily != that.mAccessoryFamily) return false;
        // Arrays.equals compares the idle text lines element by element and treats two null arrays
        // as equal. Plain equals would only compare array identity.
        if (!Arrays.equals(mIdleText, that.mIdleText)) return false;
        if (mLocale != null ? !mLocale.equals(that.mLocale) : that.mLocale != null) return false;
        if (mBluetoothNamePrefix != null ? !mBluetoothNamePrefix.equals(that.mBluetoothNamePrefix) : that.mBluetoothNamePrefix != null)
            return false;
        if (mBluetoothAddressPrefix != null ? !mBluetoothAddressPrefix.equals(that.mBluetoothAddressPrefix) : that.mBluetoothAddressPrefix != null)
            return false;
        if (mSerialPortName != null ? !mSerialPortName.equals(that.mSerialPortName) : that.mSerialPortName != null)
            return false;
        if (mSerialPortSecondaryName != null ? !mSerialPortSecondaryName.equals(that.mSerialPortSecondaryName) : that.mSerialPortSecondaryName != null)
            return false;
        return mTcpRemote != null ? mTcpRemote.equals(that.mTcpRemote) : that.mTcpRemote == null;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals(), so a field added to equals() must also be added
        // here. A null field counts as 0. For example, null type and family give 31 * 0 + 0 = 0
        // after two steps.
        int result = mAccessoryConnectionType != null ? mAccessoryConnectionType.hashCode() : 0;
        result = 31 * result + (mAccessoryFamily != null ? mAccessoryFamily.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(mIdleText);
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        result = 31 * result + (mBluetoothNamePrefix != null ? mBluetoothNamePrefix.hashCode() : 0);
        result = 31 * result + (mBluetoothAddressPrefix != null ? mBluetoothAddressPrefix.hashCode() : 0);
        result = 31 * result + (mSerialPortName != null ? mSerialPortName.hashCode() : 0);
        result = 31 * result + (mSerialPortSecondaryName != null ? mSerialPortSecondaryName.hashCode() : 0);
        result = 31 * result + (mTcpRemote != null ? mTcpRemote.hashCode() : 0);
        // The 31 * result chain can overflow int. It silently wraps around, which only changes the
        // hash value.
        result = 31 * result + mTcpPort;
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the idle text contents, such as [a, b], instead of the array's
        // identity hash.
        return "AccessoryParameters{" +
                "mAccessoryConnectionType=" + mAccessoryConnectionType +
                ", mAccessoryFamily=" + mAccessoryFamily +
                ", mIdleText=" + Arrays.toString(mIdleText) +
                ", mLocale=" + mLocale +
                ", mKeepAlive=" + mKeepAlive +
                ", mBluetoothNamePrefix='" + mBluetoothNamePrefix + '\'' +
                ", mBluetoothAddressPrefix='" + mBluetoothAddressPrefix + '\'' +
                ", mSerialPortName='" + mSerialPortName + '\'' +
                ", mSerialPortSecondaryName='" + mSerialPortSecondaryName + '\'' +
                ", mTcpRemote='" + mTcpRemote + '\'' +
                ", mTcpPort=" + mTcpPort +
                '}';
    }
}
