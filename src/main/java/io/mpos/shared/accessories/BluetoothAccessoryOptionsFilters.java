package io.mpos.shared.accessories;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Which paired Bluetooth devices may be an accessory (required name or address prefix, device
 * classes) and which are preferred when several match (name and address prefixes, devices that
 * do not offer certain services).
 */
public class BluetoothAccessoryOptionsFilters {

    /**
     * Service id that devices speaking Apple's accessory protocol over Bluetooth announce.
     */
    public static final UUID IAP_BLUETOOTH_UUID = UUID.fromString("00000000-deca-fade-deca-deafdecacafe");

    private String mRequiredAddressPrefix;
    private String mRequiredNamePrefix;
    private Set<Integer> mRequiredDeviceClasses;
    private final List<String> mPreferredAddressPrefixes = new ArrayList<>();
    private final List<String> mPreferredNamePrefixes = new ArrayList<>();
    private int mPreferredExcludedServices;

    public String getRequiredAddressPrefix() {
        return mRequiredAddressPrefix;
    }

    public void setRequiredAddressPrefix(String requiredAddressPrefix) {
        mRequiredAddressPrefix = requiredAddressPrefix;
    }

    public String getRequiredNamePrefix() {
        return mRequiredNamePrefix;
    }

    public void setRequiredNamePrefix(String requiredNamePrefix) {
        mRequiredNamePrefix = requiredNamePrefix;
    }

    /**
     * @return the device classes a device must have, or null when any class is accepted
     */
    public Set<Integer> getRequiredDeviceClasses() {
        return mRequiredDeviceClasses;
    }

    public void setRequiredDeviceClasses(Set<Integer> requiredDeviceClasses) {
        mRequiredDeviceClasses = requiredDeviceClasses;
    }

    public List<String> getPreferredAddressPrefixes() {
        return mPreferredAddressPrefixes;
    }

    public void addPreferredAddressPrefix(String prefix) {
        mPreferredAddressPrefixes.add(prefix);
    }

    public List<String> getPreferredNamePrefixes() {
        return mPreferredNamePrefixes;
    }

    /**
     * @return the Bluetooth service bits a preferred device does not offer
     */
    public int getPreferredExcludedServices() {
        return mPreferredExcludedServices;
    }

    public void setPreferredExcludedServices(int services) {
        mPreferredExcludedServices = services;
    }
}
