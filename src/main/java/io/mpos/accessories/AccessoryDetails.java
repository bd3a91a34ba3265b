package io.mpos.accessories;

/**
 * Identity and versions of an accessory, as reported by the accessory.
 */
public interface AccessoryDetails {

    String getSerialNumber();

    String getOsVersion();

    String getSoftwareVersion();

    /**
     * @return the accessory's own description of its device type
     */
    String getType();

    AccessoryType getAccessoryType();
}
