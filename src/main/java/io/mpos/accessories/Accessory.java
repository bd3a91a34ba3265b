package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.parameters.AccessoryParameters;

import java.util.Locale;

/**
 * A device the SDK talks to, such as a card reader: how it was connected, what it is and which
 * components it offers.
 */
public interface Accessory {

    AccessoryParameters getAccessoryParameters();

    AccessoryDetails getAccessoryDetails();

    AccessoryConnectionState getConnectionState();

    AccessoryFamily getFamily();

    AccessoryType getType();

    Locale getLocale();

    void setLocale(Locale locale);

    /**
     * @return the component of the given type, or null when the accessory has none
     */
    AccessoryComponent getAccessoryComponent(AccessoryComponentType type);
}
