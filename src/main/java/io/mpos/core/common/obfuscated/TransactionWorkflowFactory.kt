/*
 * Builds the payment workflow pieces for one transaction and injects the shared profiler into most
 * of them. The void, error, success and recovery fragments also get the void queue, provider
 * options and feature toggle manager, bundled in a VoidWithRecoveryFragment. The factory keeps no
 * per-transaction state, so each call returns a new object with its own new display helper. A
 * RecoveryStrategy is attached only when the given processor is an OnlineTransactionProcessor;
 * otherwise null is passed on.
 */
package io.mpos.core.common.obfuscated

import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.platform.AbstractImageHelper
import io.mpos.provider.ProviderOptions
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale
import javax.inject.Inject

class TransactionWorkflowFactory @Inject constructor(
    private val profiler: Profiler,
    private val providerOptions: ProviderOptions,
    private val voidQueue: VoidQueue,
    private val featureToggleManager: FeatureToggleManager
) {

    /**
     * Builds an AbortTransactionFlow. No processor is involved, so no RecoveryStrategy or void
     * context is created.
     */
    fun createAbstractWorkflow(
        transaction: DefaultTransaction,
        abstractPaymentWorkflow: PaymentWorkflow,
        workflowListener: DefaultPaymentListener
    ): AbortTransactionFlow {
        return AbortTransactionFlow(transaction, abstractPaymentWorkflow, workflowListener, profiler)
    }

    /**
     * The enabled flag goes unchanged to ContinueOnAccessoryPaymentWorkflowFragment; this factory
     * does not interpret it.
     */
    fun createVoidWorkflow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        enabled: Boolean,
        listener: DefaultPaymentListener
    ): ContinueOnAccessoryPaymentWorkflowFragment {
        return ContinueOnAccessoryPaymentWorkflowFragment(transaction, workflow, enabled, listener, profiler)
    }

    /**
     * The processor is not passed directly. Only its RecoveryStrategy wrapper reaches the
     * fragment, and that wrapper is null for processors that are not online.
     */
    fun createProcessorWorkflow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        transactionProcessor: TransactionProcessor,
        listener: DefaultPaymentListener
    ): ExecuteTransactionPaymentFragment {
        return ExecuteTransactionPaymentFragment(
            transaction,
            workflow,
            createOnlineProcessorAdapter(transactionProcessor),
            listener,
            PaymentTextDisplayerHelperCommon(),
            profiler,
        )
    }

    /**
     * Wired the same way as createProcessorWorkflow, but it yields a
     * FinalizeTransactionPaymentFragment.
     */
    fun createOnlineWorkflow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        transactionProcessor: TransactionProcessor,
        listener: DefaultPaymentListener
    ): FinalizeTransactionPaymentFragment {
        return FinalizeTransactionPaymentFragment(
            transaction,
            workflow,
            createOnlineProcessorAdapter(transactionProcessor),
            listener,
            PaymentTextDisplayerHelperCommon(),
            profiler,
        )
    }

    /**
     * Uses VOID. createErrorFlow builds the same fragment class with ERROR, and that last argument
     * is the only difference between the two.
     */
    fun createVoidFlow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        transactionProcessor: TransactionProcessor,
        listener: DefaultPaymentListener
    ): VoidTransactionPaymentWorkflowFragment {
        return VoidTransactionPaymentWorkflowFragment(
            transaction,
            workflow,
            listener,
            PaymentTextDisplayerHelperCommon(),
            profiler,
            createFlowContext(transactionProcessor, transaction, workflow.locale),
            VoidOrErrorTransactionType.VOID
        )
    }

    /**
     * Example: an OnlineTransactionProcessor gives a RecoveryStrategy wrapping it, while any other
     * TransactionProcessor gives null, so every consumer of this adapter must accept null.
     */
    private fun createOnlineProcessorAdapter(processor: TransactionProcessor): RecoveryStrategy? {
        return when (processor) {
            is OnlineTransactionProcessor -> RecoveryStrategy(processor)
            else -> null
        }
    }

    fun createRefundWorkflow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        enabled: Boolean,
        listener: DefaultPaymentListener
    ): CardPaymentWorkflow {
        // Passes false as an extra fourth argument, which is the only difference from the
        // five-argument construction in createCardFlow.
        return CardPaymentWorkflow(transaction, workflow, enabled, false, listener, profiler)
    }

    fun createMagstripeFlow(
        transaction: DefaultTransaction,
        processingOptionsContainer: ProcessingOptionsContainer,
        listener: WorkflowListener
    ): MagstripeServiceCodeVerificationWorkflow {
        // Supplies wrapPaymentDetails as the wrapper provider through a bound reference, so each
        // wrap gives a new PaymentDetailsMagstripeWrapper. The scheme is read from the
        // transaction's payment details at the moment this method runs.
        return MagstripeServiceCodeVerificationWorkflow(
            transaction,
            processingOptionsContainer,
            this::wrapPaymentDetails,
            PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme),
            listener
        )
    }

    /**
     * Same as createMagstripeFlow, except the caller chooses how payment details are wrapped.
     */
    fun createMagstripeFlowWithProvider(
        transaction: DefaultTransaction,
        processingOptionsContainer: ProcessingOptionsContainer,
        magstripeWrapperProvider: PaymentMagstripeRefundWorkflow.MagstripeWrapperProvider,
        listener: WorkflowListener
    ): MagstripeServiceCodeVerificationWorkflow {
        return MagstripeServiceCodeVerificationWorkflow(
            transaction,
            processingOptionsContainer,
            magstripeWrapperProvider,
            PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme),
            listener
        )
    }

    /**
     * Acts as the default MagstripeWrapperProvider. Its signature must stay compatible with that
     * provider for the bound reference above to compile.
     */
    private fun wrapPaymentDetails(details: PaymentDetails): PaymentDetailsMagstripeWrapper {
        return PaymentDetailsMagstripeWrapper(details)
    }

    fun createCardFlow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        enabled: Boolean,
        listener: DefaultPaymentListener
    ): CardPaymentWorkflow {
        return CardPaymentWorkflow(transaction, workflow, enabled, listener, profiler)
    }

    fun createCreditDebitFlow(
        transaction: DefaultTransaction,
        enabled: Boolean,
        workflow: PaymentWorkflow,
        creditDebitSelectionListener: PaymentStatusListener
    ): CreditDebitSelection {
        // enabled picks the implementation. True gives CreditDebitSelectionWorkflow, which is tied
        // to the enclosing workflow. False gives CreditDebitSelectionFlow, which receives a
        // display helper instead of the workflow.
        if (enabled) {
            return CreditDebitSelectionWorkflow(transaction, workflow, creditDebitSelectionListener)
        } else {
            return CreditDebitSelectionFlow(transaction, creditDebitSelectionListener, PaymentTextDisplayerHelperCommon())
        }
    }

    fun createOnlineFlow(
        transaction: DefaultTransaction,
        transactionProcessor: OnlineTransactionProcessor,
        enabled: Boolean,
        listener: OnlineTransactionListener
    ): OnlineFlow {
        // Each call builds new issuer-country and ARQC currency resolvers. The processor is
        // already typed as online, so no RecoveryStrategy adapter is built here.
        return OnlineFlow(
            transaction,
            transactionProcessor,
            listener,
            IssuerCountryCurrencyResolver(),
            enabled,
            ArqcCurrencyResolver(),
            PaymentTextDisplayerHelperCommon()
        )
    }

    fun createSuccessFlow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        processor: TransactionProcessor,
        listener: DefaultPaymentListener
    ): AbortTransactionPaymentWorkflowFragment {
        // Builds an AbortTransactionPaymentWorkflowFragment with the full void and recovery
        // context from createFlowContext, using the workflow's locale.
        return AbortTransactionPaymentWorkflowFragment(
            transaction,
            workflow,
            listener,
            PaymentTextDisplayerHelperCommon(),
            profiler,
            createFlowContext(processor, transaction, workflow.locale),
        )
    }

    fun createErrorFlow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        processor: TransactionProcessor,
        listener: DefaultPaymentListener
    ): VoidTransactionPaymentWorkflowFragment {
        return VoidTransactionPaymentWorkflowFragment(
            transaction,
            workflow,
            listener,
            PaymentTextDisplayerHelperCommon(),
            profiler,
            createFlowContext(processor, transaction, workflow.locale),
            VoidOrErrorTransactionType.ERROR
        )
    }

    /**
     * Gets the same VoidWithRecoveryFragment context as the void, error and success flows, but no
     * display helper.
     */
    fun createRecoveryFlow(
        transaction: DefaultTransaction,
        abstractPaymentWorkflow: PaymentWorkflow,
        transactionProcessor: TransactionProcessor,
        workflowListener: DefaultPaymentListener
    ): AbortHeadlessWorkflowFragment {
        return AbortHeadlessWorkflowFragment(
            transaction,
            abstractPaymentWorkflow,
            workflowListener,
            profiler,
            createFlowContext(transactionProcessor, transaction, abstractPaymentWorkflow.locale),
        )
    }

    /**
     * Takes two listeners and passes each on separately: a ResultCallback and the workflow's
     * DefaultPaymentListener.
     */
    fun createIdentificationFlow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        identificationListener: ResultCallback,
        workflowListener: DefaultPaymentListener
    ): IdentificationFlow {
        return IdentificationFlow(
            transaction,
            workflow,
            identificationListener,
            workflowListener,
            PaymentTextDisplayerHelperCommon(),
            profiler
        )
    }

    /**
     * abstractImageHelper is passed straight through; the factory adds only a new display helper
     * and the profiler.
     */
    fun createSignatureFlow(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        abstractImageHelper: AbstractImageHelper,
        successListener: ResultCallback,
        listener: DefaultPaymentListener
    ): SignatureFlow {
        return SignatureFlow(
            transaction,
            workflow,
            abstractImageHelper,
            successListener,
            listener,
            PaymentTextDisplayerHelperCommon(),
            profiler
        )
    }

    /**
     * Gathers every injected dependency into one VoidWithRecoveryFragment, so the void, error,
     * success and recovery fragments all share the same void queue, provider options and toggle
     * manager. The RecoveryStrategy is built again here from the same processor, so it is null for
     * processors that are not online.
     */
    private fun createFlowContext(
        processor: TransactionProcessor,
        transaction: DefaultTransaction,
        locale: Locale
    ): VoidWithRecoveryFragment {
        return VoidWithRecoveryFragment(
            processor,
            transaction,
            locale,
            profiler,
            createOnlineProcessorAdapter(processor),
            voidQueue,
            providerOptions,
            featureToggleManager,
        )
    }
}
