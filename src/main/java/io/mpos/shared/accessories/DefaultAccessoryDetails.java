/*
 * Holds an accessory's identity as read from the device. The serial number, OS version, software
 * version and type string are set at construction. The serial number can be replaced later through
 * setSerialNumber, and the AccessoryType enum through setAccessoryType. The other three strings
 * are final. toString prints all five values for logging.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;

/**
 * The {@link AccessoryDetails} an accessory fills in once it has read its device information.
 */
public class DefaultAccessoryDetails implements AccessoryDetails {

    private String mSerialNumber;
    private final String mOsVersion;
    private final String mSoftwareVersion;
    private final String mType;
    /**
     * Starts as UNKNOWN rather than null. setAccessoryType can replace it with any value, null
     * included.
     */
    private AccessoryType mAccessoryType = AccessoryType.UNKNOWN;

    public DefaultAccessoryDetails(String serialNumber, String osVersion, String softwareVersion, String type) {
        mSerialNumber = serialNumber;
        mOsVersion = osVersion;
        mSoftwareVersion = softwareVersion;
        mType = type;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * This is the only way to change the serial number after construction; the versions and the
     * type string stay fixed.
     */
    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @Override
    public String getOsVersion() {
        return mOsVersion;
    }

    @Override
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public AccessoryType getAccessoryType() {
        return mAccessoryType;
    }

    public void setAccessoryType(AccessoryType accessoryType) {
        mAccessoryType = accessoryType;
    }

    @Override
    public String toString() {
        return "DefaultAccessoryDetails{serialNumber='" + mSerialNumber + "', osVersion='" + mOsVersion
                + "', softwareVersion='" + mSoftwareVersion + "', type='" + mType + "', accessoryType=" + mAccessoryType + "}";
    }
}
