/*
 * Runs the accessory update check against the offline configuration alone, with no whitelist
 * provider, storage, online configuration or loader. beginUpdate fails at once if no offline
 * configuration exists; otherwise it reads the accessory's system configuration, which leads into
 * this class's performUpdateCheck. Unlike the parent, it tries every whitelisted model that
 * matches the accessory, and it never loads or downloads offline configuration.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryUpdateRequirementComponent
import io.mpos.accessories.AccessoryUpdateRequirementStatus
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.provider.configuration.OfflineConfiguration
import java.util.EnumSet

internal class OfflineAccessoryUpdateCheckWorkflow(offlineConfiguration: OfflineConfiguration,
                                                   accessory: AbstractPaymentAccessory,
                                                   workflowFactory: TransactionWorkflowFactory?,
                                                   profiler: Profiler,
                                                   paymentTextDisplayerHelper: PaymentTextDisplayerHelper) : AccessoryUpdateCheckWorkflow(null, null, null, offlineConfiguration, null, accessory, workflowFactory, profiler, paymentTextDisplayerHelper) {

    /**
     * A fresh requirement per model keeps one model's components out of the next; the
     * unknown-status flag and the captured error are instance state, so they do carry across
     * models.
     */
    private fun checkAccessory(accessoryModelIdentifier: WhitelistAccessory): DefaultAccessoryUpdateRequirement {
        val accessoryUpdateRequirement = DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java))

        updateRequirementFromStatus(accessoryUpdateRequirement, accessoryModelIdentifier)
        return accessoryUpdateRequirement
    }

    /**
     * Unlike the parent, this does not set the accessory to UPDATING before the system
     * configuration read.
     */
    override fun beginUpdate() {
        val offlineConfiguration = getOfflineConfiguration()

        if (!offlineConfiguration.isConfigured()) {
            notifyUpdateFailure(DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "SDK is not configured for offline transactions"))
            return
        }

        fetchSystemConfiguration()
    }

    override fun performUpdateCheck() {
        // The lookup comes from the offline configuration, because no online configuration exists
        // here.
        val (whitelistedAccessories, whitelistError) = getOfflineConfiguration().getWhitelistAccessoryForAccessory(getAccessory())

        if (whitelistError != null) {
            getPaymentTextDisplayer().displayPrompt(getAccessory(), object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                override fun onOperationFailure(operator: Accessory, displayError: MposError) {
                    notifyUpdateFailure(whitelistError)
                }

                override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                    notifyUpdateFailure(whitelistError)
                }
            }, LocalizationPrompt.ACCESSORY_NOT_WHITELISTED)
            return
        }

        var accessoryUpdateRequirement = DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java))

        val accessoryUpdateCheckEnabled = DefaultProvider.getProviderLocalConfiguration().isAccessoryUpdatedCheckEnabled

        // With the check disabled, the first whitelisted model is reported as needing no update;
        // an empty list makes first() throw NoSuchElementException.
        if (!accessoryUpdateCheckEnabled) {
            notifyUpdateSuccess(whitelistedAccessories.first(), accessoryUpdateRequirement)
            return
        }

        // the first whitelisted model needing no update wins; otherwise the last model's requirement is reported
        for (accessoryModelIdentifier in whitelistedAccessories) {
            accessoryUpdateRequirement = checkAccessory(accessoryModelIdentifier)
            // The captured error comes from the single system configuration read, so the first
            // model with an unknown status ends the whole check as a failure.
            if (isUnknownStatus() && getError() != null) {
                notifyUpdateFailure(getError())
                return
            }
            if (accessoryUpdateRequirement.getUpdateRequirementStatus() == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                notifyUpdateSuccess(accessoryModelIdentifier, accessoryUpdateRequirement)
                return
            }
        }

        // For example, if model A needs FIRMWARE and model B needs SECURITY, B is reported with
        // its own requirement. An empty list makes last() throw NoSuchElementException.
        notifyUpdateSuccess(whitelistedAccessories.last(), accessoryUpdateRequirement)
    }
}
