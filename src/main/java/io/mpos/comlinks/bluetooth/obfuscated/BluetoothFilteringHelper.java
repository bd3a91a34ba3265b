/*
 * Applies a BluetoothAccessoryOptionsFilters to Bluetooth devices in two ways. matchesFilters is a
 * pass/fail check on the required class and prefixes, while scoreDevice adds points for
 * preferences to rank the devices that pass. The target address is shared state that scoreDevice
 * reads, so setTargetAddress must be called before scoring.
 */
package io.mpos.comlinks.bluetooth.obfuscated;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import io.mpos.logger.Log;
import io.mpos.shared.accessories.BluetoothAccessoryOptionsFilters;

import java.util.UUID;

public final class BluetoothFilteringHelper {

    private String targetAddress;

    /**
     * Adds 5 for the target address and 1 for each preference met. For example, the target device
     * with a matching UUID, none of the excluded services and address "20:13:…" scores 5+1+1+1 =
     * 8. Any exception, such as a device without a Bluetooth class, stops the checks and returns
     * the points gathered so far.
     */
    public final int scoreDevice(final BluetoothDevice device) {
        int devicePriority = 0;

        try {
            if (device.getAddress().equals(this.targetAddress)) {
                devicePriority += 5;
            }

            if (hasUuid(device, BluetoothAccessoryOptionsFilters.IAP_BLUETOOTH_UUID)) {
                devicePriority += 1;
            }

            if (!device.getBluetoothClass().hasService(filters.getPreferredExcludedServices())) {
                devicePriority += 1;
            }

            // Each matching preferred prefix counts separately, so a device can gain several
            // points here.
            for (String productPrefix : filters.getPreferredNamePrefixes()) {
                if (matchesPrefix(device.getName(), productPrefix)) {
                    devicePriority += 1;
                }
            }

            for (String addressPrefix : filters.getPreferredAddressPrefixes()) {
                if (matchesPrefix(device.getAddress(), addressPrefix)) {
                    devicePriority += 1;
                }
            }
        } catch (Exception e) {
            Log.e(BluetoothFilteringHelper.class.getSimpleName(), "exception thrown=", e);
        }
        Log.i(BluetoothFilteringHelper.class.getSimpleName(), "device=" + device.toString() + " score=" + devicePriority);
        return devicePriority;
    }

    public final void setTargetAddress(final String address) {
        this.targetAddress = address;
    }

    /**
     * The match ignores case, so "5c:f3:…" matches "5C:F3". A null candidate never matches, so an
     * unnamed device fails a required name prefix.
     */
    private boolean matchesPrefix(final String candidate, final String prefix) {
        return candidate != null && candidate.toLowerCase().startsWith(prefix.toLowerCase());
    }

    @SuppressLint("NewApi")
    private boolean hasUuid(final BluetoothDevice device, final UUID targetUuid) {

        ParcelUuid[] uuids = device.getUuids();

        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                if (uuid.getUuid().equals(targetUuid) ||
                        uuid.getUuid().equals(
                                BluetoothDeviceSelector.SPP_UUID)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private BluetoothAccessoryOptionsFilters filters;

    public BluetoothFilteringHelper(final BluetoothAccessoryOptionsFilters filters) {
        this.filters = filters;
    }

    public final boolean matchesFilters(final BluetoothDevice device) {
        // When a required class set exists, a device with no Bluetooth class is rejected. With no
        // set, the class is not checked.
        if (filters.getRequiredDeviceClasses() != null && (device.getBluetoothClass() == null ||
                !filters.getRequiredDeviceClasses().contains(device.getBluetoothClass().getDeviceClass()))) {
            return false;
        }

        if (filters.getRequiredAddressPrefix() != null) {
            if (!matchesPrefix(device.getAddress(), filters.getRequiredAddressPrefix())) {
                return false;
            }
        }

        if (filters.getRequiredNamePrefix() != null) {
            if (!matchesPrefix(device.getName(), filters.getRequiredNamePrefix())) {
                return false;
            }
        }
        return true;
    }
}
