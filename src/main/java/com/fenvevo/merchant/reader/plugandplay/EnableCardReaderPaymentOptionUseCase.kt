/*
 * Makes sure the reader payment feature setting is on before a reader connection is made. If the
 * configuration model already reports it as on, the result is true at once. Otherwise it sends a
 * settings update that sets "reader_payment" to ON through the model and the RPC manager. It then
 * suspends until the progress callback reports success, which gives true, or an error, which gives
 * false. Callers never receive an exception, only a Boolean.
 */
package com.fenvevo.merchant.reader.plugandplay

import logging.Logger
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper
import com.fenvevo.merchant.reader.models.FeatureSetting
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionUpdateSettings
import com.fenvevo.merchant.reader.network.rpcEventGetReaderConfigurationDetails
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent
import com.fenvevo.merchant.reader.network.rpcReaderManager
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine

class EnableCardReaderPaymentOptionUseCase @Inject constructor(
    private val readerConfigurationModel: ReaderConfigurationModel,
    private val rpcReaderManager: rpcReaderManager
) {
    private suspend fun enableCardReaderOption(): Boolean {
        return suspendCancellableCoroutine { cont ->
            val callback = object : RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetReaderConfigurationDetails>() {
                override fun onSuccess(event: rpcEventGetReaderConfigurationDetails?) {
                    // If the coroutine was cancelled before this resume, the result is dropped and
                    // the cancellation is logged.
                    cont.resume(true, onCancellation = { Logger.logCancelled(onCancelLogMsg) })
                }

                override fun onError(event: rpcEvent?) {
                    event?.printableErrorMessage
                    cont.resume(false, onCancellation = { Logger.logCancelled(onCancelLogMsg) })
                }

                val onCancelLogMsg = "Failed to resume with result because coroutine was cancelled"
            }
            readerConfigurationModel.sendUserSettingsUpdate(
                rpcActionUpdateSettings.changeFeatureSetting("reader_payment", FeatureSetting.ON.name),
                callback,
                rpcReaderManager
            )
            // Cancelling does not withdraw the update that was already sent. A later callback only
            // triggers the cancellation log in the resume handlers.
            cont.invokeOnCancellation {
                // no-op.
            }
        }
    }

    private fun isCardReaderOptionAvailable(): Boolean {
        // Only ON counts as available. Any other value leads to an update request.
        return readerConfigurationModel.readerPaymentFeatureSetting == FeatureSetting.ON
    }

    suspend operator fun invoke(): Boolean {
        return if (isCardReaderOptionAvailable()) {
            true
        } else {
            enableCardReaderOption()
        }
    }
}
