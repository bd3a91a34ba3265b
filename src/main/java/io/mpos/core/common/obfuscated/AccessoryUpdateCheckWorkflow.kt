/*
 * Checks whether a payment accessory needs firmware, software, configuration or security updates
 * and reports the result once to an AccessoryUpdateListener. Control runs from startUpdateCheck
 * through beginUpdate, the whitelist load, the accessory's system configuration read and
 * performUpdateCheck. It may then load or download offline configuration, and ends in
 * notifyUpdateSuccess or notifyUpdateFailure. The steps are chained through callbacks, so the
 * state they share is kept in fields: the listener, the unknown-status flag and an error captured
 * from the system configuration read. Both notify methods put the accessory back to IDLE and drop
 * the listener, so a later notification reaches no listener.
 */
package io.mpos.core.common.obfuscated

import bolts.Task
import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryState
import io.mpos.accessories.AccessoryUpdateRequirementComponent
import io.mpos.accessories.AccessoryUpdateRequirementStatus
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logInfo
import io.mpos.provider.listener.AccessoryUpdateListener
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement
import io.mpos.shared.accessories.EncryptionDetails
import io.mpos.shared.accessories.EncryptionDetailsState
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.provider.configuration.OfflineConfiguration
import io.mpos.shared.provider.configuration.OnlineConfiguration
import io.mpos.shared.storage.LegacyOfflineStorageManager
import io.mpos.shared.workflows.accessory.ConfigurationItem
import java.util.EnumSet
import java.util.concurrent.Callable

/**
 * Operator, storage, online configuration and loader may be null; the offline subclass passes null
 * for all four and overrides the steps that would use the operator and online configuration.
 */
open class AccessoryUpdateCheckWorkflow(
    private val operator: AbstractWhitelistProvider?,
    private val offlineStorage: LegacyOfflineStorageManager?,
    private val onlineConfiguration: OnlineConfiguration?,
    private val offlineConfiguration: OfflineConfiguration,
    private val configurationLoader: OfflineSetupManager?,
    private val accessory: AbstractPaymentAccessory,
    workflowFactory: TransactionWorkflowFactory?,
    profiler: Profiler,
    private val paymentTextDisplayer: PaymentTextDisplayerHelper
) : AbstractFlow(workflowFactory, profiler), Abortable {

    /**
     * Set by startUpdateCheck and cleared by the first notify call, so each check reports to its
     * listener at most once.
     */
    private var updateListener: AccessoryUpdateListener? = null
    /**
     * Set when the whitelist entry's update status is neither OK nor INVALID; nothing in this
     * class resets it. finishUpdateCheck reports the captured error instead of success only while
     * this is true.
     */
    private var isUnknownStatus: Boolean = false
    /**
     * Captured when the system configuration read fails; the check still goes on, and this error
     * only changes the outcome when the update status is unknown.
     */
    private var error: MposError? = null

    /**
     * True runs beginUpdate through Task.callInBackground; false would run it on the calling
     * thread through Task.call.
     */
    private var asynchronous: Boolean = true

    /**
     * The listener is stored before the task is scheduled so that every later callback can reach
     * it. The continuation only turns a cancelled or faulted task, that is an exception thrown
     * while beginUpdate runs, into a failure; on normal completion it does nothing, because the
     * result arrives later through the notify methods.
     */
    fun startUpdateCheck(listener: AccessoryUpdateListener?) {
        updateListener = listener
        val callable = Callable { beginUpdate() }
        (if (asynchronous) Task.callInBackground(callable) else Task.call(callable)).continueWith {
            if (it.isCancelled || it.isFaulted) {
                notifyUpdateFailure(DefaultMposError(it.error))
            }
        }
    }

    /**
     * Protected accessors let subclasses read the captured error after updateRequirementFromStatus
     * has run.
     */
    protected fun setError(error: MposError?) {
        this.error = error
    }

    protected fun getError(): MposError? = error

    /**
     * UPDATING is set first; whichever notify method ends the check sets the accessory back to
     * IDLE.
     */
    protected open fun beginUpdate() {
        accessory.propagateAccessoryState(AccessoryState.UPDATING)

        registerOperatorListener()
    }

    /**
     * With a null operator no whitelist is loaded and none of the later steps start from here.
     */
    private fun registerOperatorListener() {
        operator?.loadWhitelist(object : GenericOperationSuccessFailureListener<AbstractWhitelistProvider, Set<WhitelistAccessory>> {
            override fun onOperationFailure(operator: AbstractWhitelistProvider, error: MposError) {
                notifyUpdateFailure(error)
            }

            override fun onOperationSuccess(operator: AbstractWhitelistProvider, whitelist: Set<WhitelistAccessory>) {
                // performUpdateCheck reads the whitelist back from the online configuration, so it
                // must be stored before the system configuration is fetched.
                onlineConfiguration?.whitelistAccessories = whitelist

                fetchSystemConfiguration()
            }
        })
    }

    /**
     * When offline configuration is already present, a download happens only if an update is
     * needed; otherwise it is first loaded from storage.
     */
    private fun evaluateOfflineUpdate(accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement, accessory: WhitelistAccessory) {
        if (offlineConfiguration.isConfigured()) {
            if (accessoryUpdateRequirement.getUpdateRequirementStatus() == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                finishUpdateCheck(accessoryUpdateRequirement, accessory)
            } else {
                downloadConfiguration(accessoryUpdateRequirement, accessory)
            }
        } else {
            loadOfflineConfiguration(accessoryUpdateRequirement, accessory)
        }
    }

    /**
     * A successful load leads to the same decision as an existing configuration; a failed load
     * downloads whatever the requirement says; with no storage the check finishes without touching
     * offline configuration.
     */
    private fun loadOfflineConfiguration(accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement, accessory: WhitelistAccessory) {
        if (offlineStorage != null) {
            offlineStorage.configurationStorage.loadConfiguration(object : OperationCallback<Configuration> {
                override fun onSuccess(result: Configuration) {
                    offlineConfiguration.setWith(result)
                    if (accessoryUpdateRequirement.getUpdateRequirementStatus() == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                        finishUpdateCheck(accessoryUpdateRequirement, accessory)
                    } else {
                        downloadConfiguration(accessoryUpdateRequirement, accessory)
                    }
                }

                override fun onFailure(error: MposError) {
                    downloadConfiguration(accessoryUpdateRequirement, accessory)
                }
            })
        } else {
            logInfo(TAG, "Storage unavailable. Not downloading/updating offline config")
            finishUpdateCheck(accessoryUpdateRequirement, accessory)
        }
    }

    /**
     * Both outcomes of the download finish the check, so a failed download never makes the update
     * check fail.
     */
    private fun downloadConfiguration(accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement, accessory: WhitelistAccessory) {
        configurationLoader!!.requestOfflineSetup(object : OperationCallback<Configuration> {
            override fun onSuccess(result: Configuration) {
                finishUpdateCheck(accessoryUpdateRequirement, accessory)
            }

            override fun onFailure(error: MposError) {
                finishUpdateCheck(accessoryUpdateRequirement, accessory)
            }
        })
    }

    /**
     * Failure is reported only when the status was unknown and an error was captured. For example,
     * a failed system configuration read with status OK still succeeds, and an unknown status with
     * no error succeeds with whatever addRequiredComponents decided.
     */
    private fun finishUpdateCheck(accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement, accessory: WhitelistAccessory) {
        if (isUnknownStatus) {
            error?.let {
                notifyUpdateFailure(it)
                return
            }
        }
        notifyUpdateSuccess(accessory, accessoryUpdateRequirement)
    }

    fun getOfflineConfiguration(): OfflineConfiguration = offlineConfiguration

    fun getAccessory(): AbstractPaymentAccessory = accessory

    fun getPaymentTextDisplayer(): PaymentTextDisplayerHelper = paymentTextDisplayer

    fun getOnlineConfiguration(): OnlineConfiguration? = onlineConfiguration

    protected fun isUnknownStatus(): Boolean = isUnknownStatus

    /**
     * This check cannot be aborted: the callback always gets an INTERNAL_INCONSISTENCY error and
     * canBeAborted returns false.
     */
    override fun abort(callback: AbortCallback?) {
        callback?.failure(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"))
    }

    override fun canBeAborted(): Boolean = false

    /**
     * A disconnect ends the check as a failure, which also resets the accessory to IDLE and
     * releases the listener.
     */
    override fun abortAsResultOfAccessoryDisconnect() {
        notifyUpdateFailure(DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update check"))
    }

    /**
     * Both outcomes continue to performUpdateCheck. A failed read only records the error for
     * finishUpdateCheck, and a successful read stores the items on the accessory before the check
     * runs.
     */
    protected fun fetchSystemConfiguration() {
        accessory.systemModule.getConfiguration(object : SystemGetConfigurationListener {
            override fun failure(accessory: Accessory, error: MposError) {
                setError(error)
                performUpdateCheck()
            }

            override fun success(accessory: Accessory, items: Set<ConfigurationItem>) {
                this@AccessoryUpdateCheckWorkflow.accessory.setCurrentConfiguration(items)
                performUpdateCheck()
            }
        })
    }

    /**
     * A whitelist lookup error means the accessory is not whitelisted: the prompt is shown, and
     * failure is reported whether the prompt succeeds or fails. Otherwise the requirement starts
     * as NO_UPDATE_AVAILABLE with no components and is raised by the status and encryption checks.
     */
    protected open fun performUpdateCheck() {
        // Throws IllegalArgumentException when no online configuration was given.
        val configuration = requireNotNull(onlineConfiguration)
        val pair = configuration.getWhitelistAccessoryForAccessory(accessory)
        if (pair.second != null) {
            paymentTextDisplayer.displayPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                    { _, _ -> notifyUpdateFailure(pair.second as MposError) },
                    { _, _ -> notifyUpdateFailure(pair.second as MposError) }), LocalizationPrompt.ACCESSORY_NOT_WHITELISTED)
            return
        }

        // Only the first matching whitelist entry is used; an empty set makes next() throw
        // NoSuchElementException.
        val accessoryModelIdentifier = pair.first.iterator().next()
        profiler.setAccessoryIdentifier(accessoryModelIdentifier.getIdentifier())

        val accessoryUpdateRequirement = DefaultAccessoryUpdateRequirement(
                AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java))

        // With the check disabled in local configuration, the model is reported as needing no
        // update, and the status, encryption and offline configuration steps are skipped.
        val accessoryUpdateCheckEnabled = DefaultProvider.getProviderLocalConfiguration().isAccessoryUpdatedCheckEnabled
        if (!accessoryUpdateCheckEnabled) {
            notifyUpdateSuccess(accessoryModelIdentifier, accessoryUpdateRequirement)
            return
        }

        updateRequirementFromStatus(accessoryUpdateRequirement, accessoryModelIdentifier)

        // Offline configuration is only evaluated when offline transaction processing is enabled;
        // otherwise the check finishes with the requirement as computed.
        if (configuration.processingOptionsContainer.isFeatureEnabled((ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING))) {
            logInfo(TAG, "offline transactions are enabled. evaluating offline configuration")
            evaluateOfflineUpdate(accessoryUpdateRequirement, accessoryModelIdentifier)
        } else {
            logInfo(TAG, "offline transactions are not enabled. completing update check")

            finishUpdateCheck(accessoryUpdateRequirement, accessoryModelIdentifier)
        }
    }

    /**
     * OK leaves NO_UPDATE_AVAILABLE, INVALID requires the accessory's own componentsToUpdate, and
     * any other status falls back to per-component checks. Encryption can still raise the result
     * afterwards. For example, status OK with encryption INVALID ends as
     * UPDATE_AVAILABLE_AND_REQUIRED with SECURITY.
     */
    protected fun updateRequirementFromStatus(accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement, accessoryModelIdentifier: WhitelistAccessory) {
        when (accessoryModelIdentifier.getUpdateStatus()) {
            WhitelistAccessory.UpdateStatus.OK -> accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE)
            WhitelistAccessory.UpdateStatus.INVALID -> {
                accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
                for (item in accessory.componentsToUpdate) {
                    accessoryUpdateRequirement.addRequiredComponent(item)
                }
            }
            else -> {
                isUnknownStatus = true
                // This return also skips checkEncryptionStatus; finishUpdateCheck will then report
                // the captured error.
                if (error != null) {
                    // error has happened. don't bother, return early.
                    return
                }

                addRequiredComponents(accessoryUpdateRequirement, accessoryModelIdentifier)
            }
        }

        checkEncryptionStatus(accessoryUpdateRequirement, accessoryModelIdentifier)
    }

    /**
     * Each outdated layer also requires the layers below it: firmware adds software and
     * configuration, and software adds configuration. For example, only outdated software gives
     * SOFTWARE and CONFIGURATION. If no check fires, the status is left as it was.
     */
    private fun addRequiredComponents(accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement, accessoryModelIdentifier: WhitelistAccessory) {
        if (accessory.firmwareUpdateRequired(accessoryModelIdentifier)) {
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.FIRMWARE)
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE)
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }

        if (accessory.softwareUpdateRequired(accessoryModelIdentifier)) {
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE)
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }

        if (accessory.configurationUpdateRequired(accessoryModelIdentifier)) {
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }
    }

    /**
     * An INVALID encryption status requires SECURITY outright, OK checks each required key type,
     * and any other status adds nothing.
     */
    private fun checkEncryptionStatus(accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement, accessoryModelIdentifier: WhitelistAccessory) {
        val encryptionDetails = accessory.encryptionDetails

        if (encryptionDetails.keyUpdates == EncryptionDetailsState.NOT_AVAILABLE) {
            // encryption update not supported by accessory, return
            return
        }

        when (accessoryModelIdentifier.encryptionStatus) {
            WhitelistAccessory.EncryptionStatus.OK -> checkRequiredEncryption(accessoryUpdateRequirement, accessoryModelIdentifier, encryptionDetails)
            WhitelistAccessory.EncryptionStatus.INVALID -> {
                // need to call encryption update
                accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
            else -> {
            }
        }
    }

    /**
     * Each of SRED, PIN and GENERIC requires SECURITY only when the accessory supports that type,
     * it is not READY, and the whitelist entry requires it. For example, a PIN state neither
     * NOT_AVAILABLE nor READY with requiredEncryption {PIN} requires SECURITY, while the same
     * state with only {SRED} required adds nothing from the PIN check.
     */
    private fun checkRequiredEncryption(accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement, accessoryModelIdentifier: WhitelistAccessory, encryptionDetails: EncryptionDetails) {
        val requiredEncryption = accessoryModelIdentifier.requiredEncryption
        if (encryptionDetails.sredState != EncryptionDetailsState.NOT_AVAILABLE &&
                encryptionDetails.sredState != EncryptionDetailsState.READY &&
                requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.SRED)) {
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
            accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }
        if (encryptionDetails.pinState != EncryptionDetailsState.NOT_AVAILABLE &&
                encryptionDetails.pinState != EncryptionDetailsState.READY &&
                requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.PIN)) {
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
            accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }
        if (encryptionDetails.genericState != EncryptionDetailsState.NOT_AVAILABLE &&
                encryptionDetails.genericState != EncryptionDetailsState.READY &&
                requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.GENERIC)) {
            accessoryUpdateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
            accessoryUpdateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }
    }

    /**
     * The order is IDLE, then the listener, then clearing it; a repeated call only resets the
     * state again.
     */
    protected fun notifyUpdateFailure(e: MposError?) {
        accessory.propagateAccessoryState(AccessoryState.IDLE)
        updateListener?.onAccessoryCheckUpdateFailure(accessory, e)
        updateListener = null
    }

    /**
     * The whitelist model and requirement are stored on the accessory before the listener is told,
     * so the listener can read them from the accessory.
     */
    protected fun notifyUpdateSuccess(accessoryModelIdentifier: WhitelistAccessory, accessoryUpdateRequirement: DefaultAccessoryUpdateRequirement?) {
        profiler.setAccessoryIdentifier(accessoryModelIdentifier.getIdentifier())

        accessory.setWhitelistAccessory(accessoryModelIdentifier)
        accessory.setUpdateRequirement(accessoryUpdateRequirement)
        accessory.propagateAccessoryState(AccessoryState.IDLE)
        updateListener?.onAccessoryCheckUpdateSuccess(accessory, accessoryUpdateRequirement)

        updateListener = null
    }

    companion object {
        private const val TAG = "AccessoryUpdateCheckWorkflow"
    }
}
