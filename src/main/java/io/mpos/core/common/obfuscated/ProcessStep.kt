package io.mpos.core.common.obfuscated

import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.helper.Profiler

/**
 * One step of a transaction process. It reports its end to the listener once per execute.
 */
internal interface ProcessStep {

    fun execute(interaction: ProcessInteraction, listener: SuccessFailureListener, profiler: Profiler)

    fun cancel()
}
