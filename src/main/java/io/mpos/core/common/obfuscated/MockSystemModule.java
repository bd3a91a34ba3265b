/*
 * Simulates an accessory's system module. Reading the configuration and information, and
 * initializing, succeed at once on the caller's thread. Restart and the three install calls report
 * success from a background thread after the mock delay. Each install call first removes its own
 * component (CONFIGURATION, FIRMWARE or SOFTWARE) from the shared configuration's update
 * requirement components, so that set no longer lists that part.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MockSystemModule extends AbstractSystemModule {

    /**
     * The shared mock configuration, whose update requirement components the install calls shrink.
     */
    private final MockConfiguration configuration;
    /**
     * Supplies the wait before each background completion; only setConfiguration tags its wait
     * with a breakpoint.
     */
    private final MockDelay delay;

    public MockSystemModule(MockConfiguration mockConfiguration, PaymentAccessory accessory, MockDelay delay) {
        super(accessory);
        this.configuration = mockConfiguration;
        this.delay = delay;
    }

    @Override
    public void getConfiguration(SystemGetConfigurationListener systemGetConfigurationListener) {
        Set<ConfigurationItem> configurationItemSet = new HashSet<>();
        // One fixed item in a set that is built fresh on each call.
        configurationItemSet.add(new ConfigurationItem("mock", "v1.mock", "#mock", ""));
        systemGetConfigurationListener.success(mAccessory, configurationItemSet);
    }

    @Override
    public void getInformation(SystemGetInformationListener systemGetInformationListener) {
        Accessory accessory = mAccessory;
        // The details come from the accessory itself, but the type is always reported as MOCK.
        systemGetInformationListener.success(accessory, accessory.getAccessoryDetails(), AccessoryType.MOCK);
    }

    @Override
    public void initialize(SystemInitializeListener systemInitializeListener) {
        systemInitializeListener.success(mAccessory);
    }

    @Override
    public void restart(SystemRestartListener systemRestartListener) {
        Task.callInBackground(() -> completeRestart(systemRestartListener));
    }

    @Override
    public void setConfiguration(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, SystemSetConfigurationListener systemSetConfigurationListener) {
        // Removed synchronously before the task starts, so the requirement is cleared even though
        // the listener hears back later. A repeated call finds nothing left to remove.
        configuration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.CONFIGURATION);
        Task.callInBackground(() -> completeSetConfiguration(systemSetConfigurationListener, whitelistAccessoryRequirements));
    }

    @Override
    public void setFirmware(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, SystemSetSoftwareListener systemSetSoftwareListener) {
        // Same order as setConfiguration: the firmware component is cleared first, then the
        // completion runs in the background.
        configuration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.FIRMWARE);
        Task.callInBackground(() -> completeSetFirmware(systemSetSoftwareListener, whitelistAccessoryRequirements));
    }

    @Override
    public void setSoftware(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, SystemSetSoftwareListener systemSetSoftwareListener) {
        // Same order again for the software component.
        configuration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.SOFTWARE);
        Task.callInBackground(() -> completeSetSoftware(systemSetSoftwareListener, whitelistAccessoryRequirements));
    }

    private Object completeRestart(SystemRestartListener systemRestartListener) {
        delay.waitDelayShort();
        systemRestartListener.success(mAccessory);
        return null;
    }

    private Object completeSetConfiguration(SystemSetConfigurationListener systemSetConfigurationListener, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements) {
        // Only the configuration install waits on a named breakpoint; restart, software and
        // firmware use the plain short wait.
        delay.waitDelayShort(Breakpoint.SET_CONFIGURATION);
        // The given requirements are echoed back unchanged, with false as the third argument.
        systemSetConfigurationListener.success(mAccessory, whitelistAccessoryRequirements, false);
        return null;
    }

    private Object completeSetSoftware(SystemSetSoftwareListener systemSetSoftwareListener, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements) {
        delay.waitDelayShort();
        systemSetSoftwareListener.success(mAccessory, whitelistAccessoryRequirements, false);
        return null;
    }

    /**
     * Firmware completion reports through the same listener type as setSoftware, with the same
     * arguments.
     */
    private Object completeSetFirmware(SystemSetSoftwareListener systemSetFirmwareListener, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements) {
        delay.waitDelayShort();
        systemSetFirmwareListener.success(mAccessory, whitelistAccessoryRequirements, false);
        return null;
    }

}
