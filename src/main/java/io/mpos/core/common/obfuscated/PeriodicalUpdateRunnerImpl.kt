package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logInfo
import io.mpos.shared.TransactionPlugin
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.mpos.transactionprovider.AccessoryConnectListener
import io.mpos.transactionprovider.AccessoryDisconnectListener2
import io.mpos.transactionprovider.AccessoryModule
import io.mpos.transactionprovider.AccessoryProcessDetails
import io.mpos.transactionprovider.AccessoryProcessDetailsState
import io.mpos.transactionprovider.AccessoryUpdateListener
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class PeriodicalUpdateRunnerImpl(
        private val defaultProvider: DefaultProvider,
        private val accessoryModule: DefaultAccessoryModule,
        private val executor: ScheduledExecutorService,
        private val config: ExecutorConfig,
        private val transactionPlugin: TransactionPlugin,
        private val accessoryUpdateTrackerPlugin: AccessoryUpdateTracker
) : PeriodicalUpdateRunner {

    override fun start() {
        config.accessoryParameters.forEachIndexed { index, parameters ->
            val task = Runnable { runPeriodicalUpdate(parameters) }
            val delay = index * config.delay
            logInfo(TAG, "Started cyclic update with period: ${config.period} and delay: $delay")
            // Each accessory gets its own fixed-rate schedule, staggered by its index so the
            // checks don't start together. With a delay of 5000 ms and three parameter sets, the
            // first runs start at 0, 5000 and 10000 ms.
            executor.scheduleAtFixedRate(task, delay, config.period, TimeUnit.MILLISECONDS)
        }
    }

    override fun stop() {
        // Tasks submitted after shutdown, including pending connection retries, are rejected by
        // the executor.
        executor.shutdown()
    }

    private fun runPeriodicalUpdate(parameters: AccessoryParameters) {
        logInfo(TAG, "Started periodical update check on: ${parameters.accessoryFamily.name}")
        // A periodic task that throws stops being rescheduled by scheduleAtFixedRate. Catching
        // MposRuntimeException keeps this accessory's schedule alive and releases the tracker
        // started in performUpdateCheck.
        try {
            performUpdateCheck(parameters)
        } catch (exception: MposRuntimeException) {
            accessoryUpdateTrackerPlugin.stopUpdate(parameters)
            logInfo(TAG, "Could not perform periodical update for: ${parameters.accessoryFamily}, because: ${exception.message}")
        }
    }

    private fun findModuleForParameters(parameters: AccessoryParameters) = transactionPlugin.transactionAccessoryModules
            .map { it to it.get() }
            .firstOrNull { it.second?.connectedAccessories?.isNotEmpty() == true && it.second!!.connectedAccessories.any { it.accessoryParameters == parameters } }?.first
            ?.get()

    private fun findConnectedAccessory(module: AccessoryModule?, parameters: AccessoryParameters): Accessory? {
        module?.connectedAccessories?.forEach {
            if (it.accessoryParameters == parameters) {
                return it
            }
        }

        return null
    }

    private fun disconnectAccessory(parameters: AccessoryParameters) {
        val module = findModuleForParameters(parameters)
        val accessory = findConnectedAccessory(module, parameters)
        // A keep-alive accessory stays connected, so it is disconnected first and reconnected
        // without reconnection. Connecting restarts only after the disconnect completes.
        val disconnectProcess = module?.disconnectFromAccessory(accessory, object : AccessoryDisconnectListener2 {
            override fun onStatusChanged(accessory: Accessory?, accessoryParameters: AccessoryParameters?, accessoryProcessDetails: AccessoryProcessDetails?) {
                logInfo(TAG, "PeriodicalUpdateRunner is disconnecting reader")
            }

            override fun onCompleted(accessory: Accessory?, accessoryParameters: AccessoryParameters?, accessoryProcessDetails: AccessoryProcessDetails?) {
                logInfo(TAG, "PeriodicalUpdateRunner disconnected reader")
                connectWithRetry(parameters, 1)
            }
        })

        // No module holds this accessory, so nothing needs disconnecting and connecting starts at
        // once.
        if (disconnectProcess == null) {
            connectWithRetry(parameters, 1)
        }
    }

    private fun disconnectAndFinish(accessory: Accessory?, module: AccessoryModule?, parameters: AccessoryParameters) {
        module?.disconnectFromAccessory(accessory, object : AccessoryDisconnectListener2 {
            override fun onStatusChanged(accessory: Accessory?, accessoryParameters: AccessoryParameters?, accessoryProcessDetails: AccessoryProcessDetails?) {
                logInfo(TAG, "PeriodicalUpdateRunner is disconnecting reader")
            }

            override fun onCompleted(accessory: Accessory?, accessoryParameters: AccessoryParameters?, accessoryProcessDetails: AccessoryProcessDetails?) {
                logInfo(TAG, "PeriodicalUpdateRunner disconnected reader")
                // This is the normal end of a run; the tracker is released only after the
                // disconnect completes.
                accessoryUpdateTrackerPlugin.stopUpdate(parameters)
            }
        })
    }

    private fun performUpdateCheck(parameters: AccessoryParameters) {
        logInfo(TAG, "PeriodicalUpdateRunnerInstance: $this")

        // The tracker is not started when skipping, so this path needs no stopUpdate.
        if (!isIdle()) {
            val accessoryName = parameters.accessoryFamily
            logInfo(TAG, "Could not perform update check because terminal is currently or just finished performing transaction on accessory $accessoryName")
            return
        }

        // After startUpdate every path has to reach stopUpdate: an aborted connect, exhausted
        // retries, the disconnect after the update, or a caught exception.
        accessoryUpdateTrackerPlugin.startUpdate(parameters)

        if (parameters.isKeepAlive) {
            disconnectAccessory(parameters)
        } else {
            connectWithRetry(parameters, 1)
        }
    }

    /**
     * Trackers whose reference is cleared count as not ongoing; an empty tracker list means idle.
     */
    fun isIdle() = transactionPlugin.transactionTrackers.none { it.get()?.isOngoing == true }

    private fun connectWithRetry(parameters: AccessoryParameters, attempt: Int) {
        logInfo(TAG, "Trying to connect to ${parameters.accessoryFamily} ${attempt} time")
        // Runs before every attempt, including retries.
        defaultProvider.invalidateCache()

        accessoryModule.connectToAccessoryWithoutReconnection(parameters, object : AccessoryConnectListener {
            override fun onCompleted(
                    accessoryModule: AccessoryModule?,
                    accessory: Accessory?,
                    accessoryProcessDetails: AccessoryProcessDetails?
            ) {
                if (accessoryProcessDetails?.state == AccessoryProcessDetailsState.ABORTED) {
                    logInfo(TAG, "Connecting was aborted on: ${parameters.accessoryFamily}")
                    accessoryUpdateTrackerPlugin.stopUpdate(parameters)
                } else if (accessoryProcessDetails?.state == AccessoryProcessDetailsState.FAILED) {
                    logInfo(TAG, "Connecting failed on: ${parameters.accessoryFamily}")

                    // Attempts are counted from 1, so with connectionRetries = 3 attempts 1, 2 and
                    // 3 run before the update is stopped.
                    if (attempt < config.connectionRetries) {
                        executor.schedule(
                                Runnable { connectWithRetry(parameters, attempt + 1) },
                                config.connectionRetryDelay,
                                TimeUnit.MILLISECONDS
                        )
                    } else {
                        accessoryUpdateTrackerPlugin.stopUpdate(parameters)
                    }
                } else {
                    // Any other state, including missing details, is treated as connected.
                    runUpdateCheck(accessory, parameters)
                }
            }

            override fun onStatusChanged(
                    accessoryModule: AccessoryModule?,
                    accessory: Accessory?,
                    accessoryProcessDetails: AccessoryProcessDetails?
            ) {
                logInfo(TAG, "Connection status for: ${parameters.accessoryFamily} was changed to ${accessoryProcessDetails?.state} ")
            }
        })
    }

    private fun runUpdateCheck(accessory: Accessory?, parameters: AccessoryParameters) {
        // The update result is not inspected; the listener disconnects and finishes whatever the
        // outcome.
        accessoryModule.updateAccessory(accessory, UpdateCheckListener(parameters, this, accessory))
    }

    class UpdateCheckListener(private val parameters: AccessoryParameters,
                              private val runner: PeriodicalUpdateRunnerImpl,
                              private val accessory: Accessory?) : AccessoryUpdateListener {
        override fun onCompleted(
                accessoryModule: AccessoryModule?,
                accessory: Accessory?,
                accessoryProcessDetails: AccessoryProcessDetails?
        ) {
            onUpdateFinished()
        }

        override fun onStatusChanged(
                module: AccessoryModule?,
                accessory: Accessory?,
                details: AccessoryProcessDetails?
        ) {
            onUpdateStatus(details)
        }

        private fun onUpdateFinished() {
            logInfo(TAG, "Finished executing update check on: ${parameters.accessoryFamily}")
            // Disconnects the accessory given to this listener, not the one passed to the
            // callbacks.
            runner.disconnectAndFinish(accessory, runner.accessoryModule, parameters)
        }

        private fun onUpdateStatus(accessoryProcessDetails: AccessoryProcessDetails?) {
            logInfo(TAG, "Update status for: ${parameters.accessoryFamily} was changed to ${accessoryProcessDetails?.state} ")
        }
    }

    companion object {
        private val TAG = "PeriodicalUpdateRunner"
    }
}
