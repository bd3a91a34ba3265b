/*
 * Declares the system operations a payment accessory's module must supply. They are reading device
 * information and configuration, initializing, restarting, and transferring configuration,
 * firmware or software. Each operation reports its result through a listener. The three transfer
 * methods receive the list of WhitelistAccessoryRequirement entries to send.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Base of an accessory's system module: device information, configuration and software updates.
 */
public abstract class AbstractSystemModule extends AbstractModule {

    protected AbstractSystemModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void getConfiguration(SystemGetConfigurationListener listener);

    public abstract void getInformation(SystemGetInformationListener listener);

    public abstract void initialize(SystemInitializeListener listener);

    public abstract void restart(SystemRestartListener listener);

    public abstract void setConfiguration(List<WhitelistAccessoryRequirement> toTransfer, SystemSetConfigurationListener listener);

    /**
     * setFirmware and setSoftware share the SystemSetSoftwareListener type, so a listener cannot
     * tell from its type which of the two ran.
     */
    public abstract void setFirmware(List<WhitelistAccessoryRequirement> toTransfer, SystemSetSoftwareListener listener);

    public abstract void setSoftware(List<WhitelistAccessoryRequirement> toTransfer, SystemSetSoftwareListener listener);
}

