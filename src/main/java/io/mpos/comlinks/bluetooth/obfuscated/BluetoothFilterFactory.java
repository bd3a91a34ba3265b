/*
 * Builds the filter set used by BluetoothFilteringHelper from accessory parameters. Address and
 * name prefixes become hard requirements when present. The MIURA_MPI family also gets a required
 * device-class set plus scoring preferences.
 */
package io.mpos.comlinks.bluetooth.obfuscated;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.accessories.BluetoothAccessoryOptionsFilters;

import java.util.HashSet;
import java.util.Set;

public final class BluetoothFilterFactory {
    public static BluetoothAccessoryOptionsFilters createFilters(final AccessoryParameters parameters) {

        BluetoothAccessoryOptionsFilters filters = new BluetoothAccessoryOptionsFilters();

        // A null prefix leaves that requirement unset, so every address passes that check.
        if (parameters.getBluetoothAddressPrefix() != null) {
            filters.setRequiredAddressPrefix(parameters.getBluetoothAddressPrefix());
        }

        if (parameters.getBluetoothNamePrefix() != null) {
            filters.setRequiredNamePrefix(parameters.getBluetoothNamePrefix());
        }

        // For this family only devices whose class is 1304 or 256 pass matchesFilters. The two
        // address prefixes and the excluded-service mask only add points in scoreDevice.
        if (parameters.getAccessoryFamily() == AccessoryFamily.MIURA_MPI) {

            final Set<Integer> deviceClasses = new HashSet<>();
            deviceClasses.add(1304);
            deviceClasses.add(256);
            filters.setRequiredDeviceClasses(deviceClasses);
            filters.addPreferredAddressPrefix("20:13");
            filters.addPreferredAddressPrefix("5C:F3");
            filters.setPreferredExcludedServices(16195584);
        }
        return filters;
    }
}
