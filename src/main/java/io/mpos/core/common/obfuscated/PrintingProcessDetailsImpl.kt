package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.transactionprovider.PrintingProcessDetails
import io.mpos.transactionprovider.PrintingProcessDetailsState
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails

/**
 * Details of a print job as the boundary fills them in. The state starts as the one that belongs
 * to the state details.
 */
internal class PrintingProcessDetailsImpl(
    private val stateDetails: PrintingProcessDetailsStateDetails
) : PrintingProcessDetails {

    private var state: PrintingProcessDetailsState = PrintingPromptMapper.stateFor(stateDetails)
    private var information: Array<String> = emptyArray()
    private var error: MposError? = null

    override fun getState(): PrintingProcessDetailsState = state

    override fun getStateDetails(): PrintingProcessDetailsStateDetails = stateDetails

    override fun getInformation(): Array<String> = information

    override fun getError(): MposError? = error

    fun setState(state: PrintingProcessDetailsState) {
        this.state = state
    }

    fun setLocalization(information: Array<String>?) {
        this.information = information ?: emptyArray()
    }

    fun setError(error: MposError) {
        this.error = error
    }
}
