/*
 * Turns provider calls that answer through callbacks into one status change and one completion on
 * the integrator's listener. Connect and disconnect register a one-off
 * AccessoryConnectionStateListener with the provider and then start the provider call; on the
 * first matching event that listener removes itself, lowers the non-card count and reports. Update
 * works the same way through a listener created for the call. Paths that fail up front report at
 * once and never raise the count.
 */
package io.mpos.shared.transactionprovider

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryUpdateRequirement
import io.mpos.accessories.AccessoryUpdateRequirementStatus
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.provider.listener.AccessoryConnectionStateListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.provider.DefaultProvider
import io.mpos.transactionprovider.AccessoryConnectListener
import io.mpos.transactionprovider.AccessoryDisconnectListener2
import io.mpos.transactionprovider.AccessoryModule
import io.mpos.transactionprovider.AccessoryProcessDetails
import io.mpos.transactionprovider.AccessoryProcessDetailsState
import io.mpos.transactionprovider.AccessoryUpdateListener
import io.mpos.provider.listener.AccessoryUpdateListener as ProviderAccessoryUpdateListener

/**
 * The accessory side of a transaction provider: connects, updates and disconnects accessories
 * through the DefaultProvider and reports each step as AccessoryProcessDetails. While a process
 * runs, the process tracker counts it as a non-card process.
 */
class DefaultAccessoryModule(
    private val provider: DefaultProvider,
    private val processTracker: ProcessTracker,
) : AccessoryModule {

    /**
     * Copies the provider's accessory collection while holding its monitor, so the caller gets a
     * snapshot that later connects and disconnects do not change.
     */
    override fun getConnectedAccessories(): List<Accessory> =
        provider.accessories.let { synchronized(it) { it.toList() } }

    /**
     * The first connected accessory, if any.
     */
    val connectedAccessory: Accessory?
        get() = connectedAccessories.firstOrNull()

    /**
     * Connects once; a failed connection is reported as FAILED and not tried again.
     */
    fun connectToAccessoryWithoutReconnection(parameters: AccessoryParameters, listener: AccessoryConnectListener) {
        // Raised first; the finish step inside the listener lowers it again on success, failure or
        // cancellation.
        processTracker.incrementNonCardProcessOngoing()
        var accessory: Accessory? = null
        val connectionListener = object : ConnectionStateAdapter() {
            override fun onAccessoryConnectSuccess(connected: Accessory) {
                // Success and cancellation count only for the accessory this call got back,
                // compared by identity; events about other accessories leave the listener
                // registered.
                if (connected !== accessory) return
                finish(connected, Details(AccessoryProcessDetailsState.COMPLETED))
            }

            override fun onAccessoryConnectFailure(error: MposError) {
                // A connect failure carries no accessory, so it is reported with the one this call
                // obtained.
                finish(accessory, Details(AccessoryProcessDetailsState.FAILED, error))
            }

            override fun onAccessoryCancelConnectSuccess(cancelled: Accessory) {
                if (cancelled !== accessory) return
                finish(cancelled, Details(AccessoryProcessDetailsState.ABORTED))
            }

            private fun finish(result: Accessory?, details: AccessoryProcessDetails) {
                // Unregistering first keeps later provider events away from this listener; the
                // count is lowered before onCompleted, so the tracker already shows the process as
                // ended when the integrator reacts.
                provider.removeAccessoryConnectionStateListener(this)
                processTracker.decrementNonCardProcessOngoing()
                listener.onCompleted(this@DefaultAccessoryModule, result, details)
            }
        }
        provider.addAccessoryConnectionStateListener(connectionListener)
        accessory = provider.connectToAccessory(parameters)
        listener.onStatusChanged(this, accessory, Details(AccessoryProcessDetailsState.CONNECTING_TO_ACCESSORY))
    }

    /**
     * Ends what connectToAccessoryWithoutReconnection began: an accessory that is not kept alive
     * and is still connected is disconnected.
     */
    fun disconnectUnlessKeptAlive(accessory: Accessory?, parameters: AccessoryParameters) {
        // Returns silently in any of three cases: there is no accessory, keep-alive was requested,
        // or the accessory is no longer among the connected ones.
        if (accessory == null || parameters.isKeepAlive || accessory !in connectedAccessories) return
        // The disconnect result is not passed on; the empty listener only fills the parameter, and
        // disconnectFromAccessory still counts the process.
        disconnectFromAccessory(accessory, object : AccessoryDisconnectListener2 {
            override fun onStatusChanged(accessory: Accessory?, parameters: AccessoryParameters?, details: AccessoryProcessDetails) {}

            override fun onCompleted(accessory: Accessory?, parameters: AccessoryParameters?, details: AccessoryProcessDetails) {}
        })
    }

    /**
     * Checks the accessory for updates and installs a required one.
     */
    fun updateAccessory(accessory: Accessory?, listener: AccessoryUpdateListener) {
        // A null or non-payment accessory fails at once with ACCESSORY_NOT_CONNECTED, before the
        // count is raised, so nothing needs lowering.
        if (accessory !is AbstractPaymentAccessory) {
            listener.onCompleted(this, accessory, Details(AccessoryProcessDetailsState.FAILED,
                DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "No payment accessory is connected")))
            return
        }
        processTracker.incrementNonCardProcessOngoing()
        listener.onStatusChanged(this, accessory, Details(AccessoryProcessDetailsState.UPDATING_ACCESSORY))
        // Pairs lowering the count with the completion, so every ending callback below does both.
        val finish = { details: AccessoryProcessDetails ->
            processTracker.decrementNonCardProcessOngoing()
            listener.onCompleted(this, accessory, details)
        }
        provider.updateAccessory(accessory, true, object : ProviderAccessoryUpdateListener {
            override fun onAccessoryCheckUpdateSuccess(accessory: Accessory, requirement: AccessoryUpdateRequirement) {
                // When the check finds an update available and required, nothing is reported here,
                // and the process ends only through onAccessoryUpdateSuccess or
                // onAccessoryUpdateFailure; any other status completes at once.
                if (requirement.updateRequirementStatus != AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED) {
                    finish(Details(AccessoryProcessDetailsState.COMPLETED))
                }
            }

            override fun onAccessoryCheckUpdateFailure(accessory: Accessory, error: MposError) =
                finish(Details(AccessoryProcessDetailsState.FAILED, error))

            override fun onAccessoryUpdateSuccess(accessory: Accessory) =
                finish(Details(AccessoryProcessDetailsState.COMPLETED))

            override fun onAccessoryUpdateFailure(accessory: Accessory, error: MposError) =
                finish(Details(AccessoryProcessDetailsState.FAILED, error))
        })
    }

    override fun disconnectFromAccessory(accessory: Accessory?, listener: AccessoryDisconnectListener2) {
        // Read with a safe call before the null check, so the null path reports null parameters.
        val parameters = accessory?.accessoryParameters
        if (accessory == null) {
            listener.onCompleted(null, null, Details(AccessoryProcessDetailsState.FAILED,
                DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "No accessory to disconnect")))
            return
        }
        processTracker.incrementNonCardProcessOngoing()
        val disconnectionListener = object : ConnectionStateAdapter() {
            override fun onAccessoryDisconnectSuccess(disconnected: Accessory) {
                // Compared by identity with the accessory passed in, so a disconnect of some other
                // accessory leaves this listener waiting.
                if (disconnected !== accessory) return
                finish(Details(AccessoryProcessDetailsState.COMPLETED))
            }

            override fun onAccessoryDisconnectFailure(failed: Accessory, error: MposError) {
                if (failed !== accessory) return
                finish(Details(AccessoryProcessDetailsState.FAILED, error))
            }

            private fun finish(details: AccessoryProcessDetails) {
                provider.removeAccessoryConnectionStateListener(this)
                processTracker.decrementNonCardProcessOngoing()
                listener.onCompleted(accessory, parameters, details)
            }
        }
        // The listener is registered and the status reported before
        // provider.disconnectFromAccessory starts, so the integrator sees
        // DISCONNECTING_FROM_ACCESSORY before any result that call produces.
        provider.addAccessoryConnectionStateListener(disconnectionListener)
        listener.onStatusChanged(accessory, parameters, Details(AccessoryProcessDetailsState.DISCONNECTING_FROM_ACCESSORY))
        provider.disconnectFromAccessory(accessory)
    }

    /**
     * Forgets the processes counted so far.
     */
    fun hardReset() {
        // Sets both counts to zero; a process still running lowers its count later, and
        // ProcessTracker keeps it at zero rather than letting it reach minus one.
        processTracker.reset()
    }

    /**
     * The only AccessoryProcessDetails this module builds: a state, an optional error, and always
     * an empty information array.
     */
    private class Details(
        private val state: AccessoryProcessDetailsState,
        private val error: MposError? = null,
    ) : AccessoryProcessDetails {
        override fun getState(): AccessoryProcessDetailsState = state

        override fun getInformation(): Array<String> = emptyArray()

        override fun getError(): MposError? = error
    }

    /**
     * Gives all six callbacks empty bodies, so each one-off listener above overrides only the
     * events it reacts to.
     */
    private abstract class ConnectionStateAdapter : AccessoryConnectionStateListener {
        override fun onAccessoryConnectSuccess(connected: Accessory) {}

        override fun onAccessoryConnectFailure(error: MposError) {}

        override fun onAccessoryCancelConnectSuccess(cancelled: Accessory) {}

        override fun onAccessoryCancelConnectFailure(accessory: Accessory, error: MposError) {}

        override fun onAccessoryDisconnectSuccess(disconnected: Accessory) {}

        override fun onAccessoryDisconnectFailure(failed: Accessory, error: MposError) {}
    }
}
