/*
 * Picks which paired Bluetooth device to use by handing filtering and scoring to a
 * BluetoothFilteringHelper and remembering the last used device address in the default
 * SharedPreferences. The remembered address is read once, at construction, and passed to the
 * helper before sorting, so that device ranks first. saveLastDevice only writes the preference, so
 * a new address affects selectors built afterwards, not this one.
 */
package io.mpos.comlinks.bluetooth.obfuscated;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class BluetoothDeviceSelector {
    /**
     * The standard Bluetooth Serial Port Profile UUID; BluetoothFilteringHelper accepts it
     * alongside the IAP UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private final BluetoothFilteringHelper filter;
    private final String lastDeviceAddress;
    private final SharedPreferences preferences;

    /**
     * Returns the device itself when it passes every required filter, otherwise null.
     */
    public final BluetoothDevice filterDevice(final BluetoothDevice device) {
        BluetoothDevice output = null;

        if (this.filter.matchesFilters(device)) {
            output = device;
        }
        return output;
    }

    /**
     * Compares right against left, so sorting with this puts the highest score first.
     */
    private int compareDevices(final BluetoothDevice left, final BluetoothDevice right) {
        Integer lhsScore = this.filter.scoreDevice(left);
        return Integer.valueOf(this.filter.scoreDevice(right)).compareTo(lhsScore);
    }

    public final void sortDevices(final List<BluetoothDevice> candidates) {
        // Must run before sorting so that scoreDevice gives the remembered device its +5. With no
        // saved address the target is null and no device gets the bonus.
        this.filter.setTargetAddress(this.lastDeviceAddress);

        candidates.sort((lhs, rhs) -> compareDevices(lhs, rhs));

    }

    @SuppressLint("MissingPermission")
    public final String describeDevice(final BluetoothDevice device) {
        return String.format("[%s] %s", device.getAddress(), device.getName());
    }

    public final void saveLastDevice(final String address) {
        // A null address is ignored, so the previously saved address is kept.
        if (address == null) {
            return;
        }
        final String LAST_DEVICE_KEY = "MPOS:BH:LBD";
        // Same key the constructor reads.
        this.preferences.edit().putString(LAST_DEVICE_KEY, address).apply();
    }

    @SuppressLint("MissingPermission")
    public final void removeUnmatched(final List<BluetoothDevice> candidates) {

        // Removes through the iterator, which avoids the ConcurrentModificationException that
        // list.remove inside a for-each loop would raise.
        Iterator<BluetoothDevice> iterator = candidates.iterator();

        while (iterator.hasNext()) {
            BluetoothDevice candidate = iterator.next();

            String deviceName = candidate.toString();
            int deviceClass = candidate.getBluetoothClass() != null ? candidate.getBluetoothClass().getDeviceClass() : 0;

            if (!this.filter.matchesFilters(candidate)) {
                iterator.remove();
            }

        }
    }

    public BluetoothDeviceSelector(final Context context, final BluetoothFilteringHelper filter) {
        final String LAST_DEVICE_KEY = "MPOS:BH:LBD";
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.lastDeviceAddress = preferences.getString(LAST_DEVICE_KEY, null);
        this.filter = filter;
    }
}
